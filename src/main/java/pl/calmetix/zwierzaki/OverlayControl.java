/*
 * Package-private pair of calls that take no arguments and return no results.
 */
package pl.calmetix.zwierzaki;

/**
 * Something that covers the screen and uncovers it.
 */
interface OverlayControl
{
	void show();

	void hide();
}
