package com.nordenia.wlbmiddleware.model;

/**
 * A picture folder: its name, the address of its first picture and how many pictures it holds.
 */
public class Bucket {
	public String name;
	public String thumbnail;
	public int count;
}
