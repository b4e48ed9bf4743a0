/*
 * Leaf of the area tree: it adds nothing to AreaEntity and is held in a CityEntity's countries
 * list.
 */
package com.galnera.zeroshop.model;

public class CountryEntity extends AreaEntity{
}
