package com.mivorio.dev137436.app254372;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    static AlertDialog createAboutDialog(Context context) {

        // Both the builder and the inflated layout use this wrapper, so the AboutDialog style
        // reaches the title, the button and the content views alike.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);

        builder.setTitle(context.getString(R.string.about_dialog_title, context.getString(R.string.app_name)));
        View view = View.inflate(wrapper, R.layout.about_dialog, null);

        TextView appVersion = (TextView) view.findViewById(R.id.app_version);
        if (appVersion != null) {
            // The text passes through Html.fromHtml, so markup in the about_dialog_app_version
            // resource is rendered; an empty version is shown when the package lookup fails.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }

        TextView appDeveloper = (TextView) view.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>" + "sampledev" + "</b>")));
            appDeveloper.setVisibility(View.VISIBLE);
        }

        TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.0.8/298"));
        }

        TextView copyright = (TextView) view.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2014"));
        }

        // The separator is shown, while the branding views below are set to GONE so they take no
        // layout space at all.
        View separator = view.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        View aboutMivorio = view.findViewById(R.id.about_mivorio);
        if (aboutMivorio != null) {
            aboutMivorio.setVisibility(View.GONE);
        }

        View logo = view.findViewById(R.id.mivorio_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }

        View banner = view.findViewById(R.id.mivorio_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }

        ActivityTracker.initialize();
        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        builder.setView(view);

        // A null listener is enough here: the positive button dismisses the dialog on its own.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setIcon(R.drawable.ic_launcher_icon);

        return builder.create();
    }

    /**
     * Reads versionName from this app's own PackageInfo; a NameNotFoundException leaves the
     * empty-string default in place.
     */
    private static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appVersion = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return appVersion;
    }
}
