package net.garderio.base;

public interface LJUI {
	/* Populate the UI */
	void initUI();
	/* Layout View */
	int getLayoutViewId();
}
