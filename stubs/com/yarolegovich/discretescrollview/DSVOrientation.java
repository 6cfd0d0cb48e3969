// Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview.DSVOrientation):
// the direction a DiscreteScrollView pages in.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL,
    VERTICAL
}
