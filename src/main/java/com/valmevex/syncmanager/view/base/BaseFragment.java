package com.valmevex.syncmanager.view.base;

import android.app.Fragment;

/**
 * Base of the screens' fragments, on the platform FragmentManager that the activities use.
 */
public class BaseFragment extends Fragment {
}
