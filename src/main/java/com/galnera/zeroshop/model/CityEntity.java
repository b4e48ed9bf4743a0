/*
 * Adds a list of CountryEntity children to AreaEntity, so a city sits between ProvinceEntity and
 * CountryEntity in the area tree.
 */
package com.galnera.zeroshop.model;

import java.util.List;

public class CityEntity extends AreaEntity {

	public List<CountryEntity> countries;
	
}
