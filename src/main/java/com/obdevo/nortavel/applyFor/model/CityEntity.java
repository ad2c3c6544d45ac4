/*
 * Serializable destination of an application, pairing a display name with the city's path string;
 * both are plain properties with no checks.
 */
package com.obdevo.nortavel.applyFor.model;

import java.io.Serializable;

/**
 * 申请单目的地
 */
public class CityEntity implements Serializable {

	private static final long serialVersionUID = -3287412218760541939L;
	private String name;
	/**
	 * 城市的depthPath
	 */
	private String path;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
