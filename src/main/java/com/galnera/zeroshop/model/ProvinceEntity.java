/*
 * Top of the area tree: an AreaEntity holding a list of CityEntity children, each of which holds
 * CountryEntity items.
 */
package com.galnera.zeroshop.model;

import java.util.List;

public class ProvinceEntity extends AreaEntity {

	public List<CityEntity> cities;

}
