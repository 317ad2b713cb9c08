/*
 * Single-method callback for an action run later, such as after a permission grant.
 */
package net.garderio.base;

import android.view.View;

public abstract class LJDo {
	public abstract void toDo(View view);
}
