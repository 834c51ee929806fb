/*
 * Relays data-set events from an observed adapter to the chooser view, calling the matching notify
 * method on its b member for each change or invalidation.
 */
package com.mivorio.dev137436.app254372;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver
{

    ActivityChooserDataObserver(ActivityChooserView widget)
    {
        super();
        chooserView = widget;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        chooserView.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated()
    {
        super.onInvalidated();
        chooserView.b.notifyDataSetInvalidated();
    }

    private final ActivityChooserView chooserView;
}
