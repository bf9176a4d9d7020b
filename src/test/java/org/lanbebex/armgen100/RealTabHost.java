/*
 * Registers empty shadows for TabHost and its TabSpec, so no method is replaced and the real
 * widget code runs.
 */
package org.lanbebex.armgen100;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty pass-through shadows: they take the place of Robolectric's default TabHost shadows, which
 * fake the widget, so that the real TabHost draws its tabs and switches them on a click.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
