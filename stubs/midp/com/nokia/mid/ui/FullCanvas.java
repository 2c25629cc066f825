/*
 * Stand-in for the phone maker's full-screen canvas, which no package registry here serves:
 * a Canvas that takes the whole screen. The game calls nothing else on it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
