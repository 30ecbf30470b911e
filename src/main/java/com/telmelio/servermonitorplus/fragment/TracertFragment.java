/*
 * Declares an empty Fragment subclass with no view or behavior.
 */
package com.telmelio.servermonitorplus.fragment;

import androidx.fragment.app.Fragment;

public class TracertFragment extends Fragment {

}
