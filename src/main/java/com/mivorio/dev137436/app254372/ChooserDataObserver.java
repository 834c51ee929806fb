/*
 * Forwards each data change reported to this observer to the chooser view by calling onDataChanged
 * after the base handling.
 */
package com.mivorio.dev137436.app254372;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView chooserView) {
        super();
        this.view = chooserView;
    }

    public final void onChanged() {
        super.onChanged();
        this.view.onDataChanged();
    }
}
