/*
 * On each global layout pass, keeps a showing list popup in step with the chooser view. The popup
 * is dismissed once the view is hidden, otherwise it is shown again.
 */
package com.mivorio.dev137436.app254372;

import android.view.ViewTreeObserver;

final class PopupLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    PopupLayoutListener(ActivityChooserView view) {
        chooserView = view;
    }

    public void onGlobalLayout() {
        if (chooserView.isShowingPopup())
            if (!chooserView.isShown())
                chooserView.getListPopupWindow().dismiss();
            else {
                chooserView.getListPopupWindow().show();
                // The provider is optional; without one, only the popup is shown again.
                if (chooserView.provider != null)
                    chooserView.provider.subUiVisibilityChanged(
                            true);
            }
    }
}
