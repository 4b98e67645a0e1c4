/*
 * Package-private updateView limits result receivers to tab fragments in this package.
 */
package com.nordenia.wlbcommon.search;

import android.support.v4.app.Fragment;

/**
 * 查询项目的各个页签。宿主界面查询后调用updateView把查询结果交给页签显示。
 */
public abstract class BaseFragment extends Fragment {

	abstract void updateView(Object obj);
}
