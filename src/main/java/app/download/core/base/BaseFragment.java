/*
 * Gives fragments their host as MainActivity; null while the fragment is detached.
 */
package app.download.core.base;

import androidx.fragment.app.Fragment;

import com.dorsavia.kwai.activity.MainActivity;

public class BaseFragment extends Fragment {
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
}
