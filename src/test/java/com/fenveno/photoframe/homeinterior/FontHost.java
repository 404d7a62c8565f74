/*
 * Makes downloadable-font lookups resolvable in Robolectric. It reads the first entry of the
 * development certificate array, builds package and provider info for com.google.android.gms
 * signed with that certificate, installs the package in the shadow package manager, and creates a
 * FontProvider instance bound to that provider info. Call install with a context before anything
 * requests a font.
 */
package com.fenveno.photoframe.homeinterior;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.google.android.gms.fonts.FontProvider;

import org.robolectric.Robolectric;

/**
 * The host's part for downloadable fonts: installs the Play services package with the app's font
 * certificate and registers the font provider stand-in under its authority.
 */
public class FontHost {
    public static void install(Context context) {
        // A certificate check against this resource array can only match because the package
        // signature is decoded from this same entry.
        String cert = context.getResources().getStringArray(R.array.com_google_android_gms_fonts_certs_dev)[0];
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        // The provider, the package and the application info all share one package name, so
        // package lookups and provider lookups resolve to the same installed entry.
        provider.name = FontProvider.class.getName();
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        PackageInfo info = new PackageInfo();
        info.packageName = provider.packageName;
        info.signatures = new Signature[] {new Signature(Base64.decode(cert, Base64.DEFAULT))};
        info.providers = new ProviderInfo[] {provider};
        info.applicationInfo = provider.applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The package is installed first and the provider is created afterwards from the same
        // ProviderInfo, so the authority resolves to a live FontProvider instance.
        Robolectric.buildContentProvider(FontProvider.class).create(provider);
    }
}
