/*
 * Plain Handler subclass constructed with a CellsView; it adds no behaviour of its own.
 */
package com.drarivio;

import android.os.Handler;

class RotateHandler extends Handler {
	RotateHandler(CellsView view) {
	}
}
