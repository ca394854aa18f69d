/*
 * Keeps the binder that bindViews creates and releases it in onDestroyView, so bindViews must have
 * run before the view is destroyed.
 */
package app.shift;

import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class BaseFragment extends Fragment {
    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public <T extends BaseFragment> View bindViews(T target, View source) {
        unbinder = ButterKnife.bind(target, source);
        return source;
    }
}
