/*
 * Absolute-position container for the board's views that keeps the owning activity and overrides
 * child accessibility collection with an empty body.
 */
package com.sysalin.bgnjonline;

import android.content.Context;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

final class BoardLayout extends AbsoluteLayout {

        final BgMain activity;

        BoardLayout(BgMain main, Context context) {
            super(context);
            this.activity = main;
        }

        /*
         * Children are not exposed to accessibility.
         */
        @Override
        public final void addChildrenForAccessibility(ArrayList allViews) {
        }

    }
