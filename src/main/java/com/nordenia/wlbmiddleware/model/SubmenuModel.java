package com.nordenia.wlbmiddleware.model;

/**
 * One entry of a main-menu category: its id (the t_base_menulimit menuid, or a special negative
 * id), label, icon, the activity it opens and its "pageparam" (-1 for none).
 */
public class SubmenuModel {
	public String id;
	public String name;
	public int image;
	public Class<?> cls;
	public int param;
}
