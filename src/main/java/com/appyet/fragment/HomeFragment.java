/*
 * An empty fragment; the tests expect it as the Home tab's page.
 */
package com.appyet.fragment;

import androidx.fragment.app.Fragment;

public class HomeFragment extends Fragment {
}
