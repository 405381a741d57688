/*
 * An empty support-library fragment with no view or behaviour of its own.
 */
package com.talmero.booktime.search;

import android.support.v4.app.Fragment;

public class NormalSearchBeforeFragment extends Fragment{
}
