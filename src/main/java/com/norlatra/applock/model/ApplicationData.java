/*
 * A Realm-stored entry for one installed app: its label, package name, icon resource id, whether
 * it is locked and whether it is listed. The public getters and setters go through the
 * realmGet$/realmSet$ methods, which read and write the plain fields, so Realm's proxy for a
 * managed object can supply the stored values instead.
 */
package com.norlatra.applock.model;

import io.realm.ApplicationDataRealmProxyInterface;
import io.realm.RealmObject;

public class ApplicationData extends RealmObject implements ApplicationDataRealmProxyInterface {

    private String name;
    /**
     * Other classes look entries up with the literal field name "packageName" and take the first
     * match, so renaming this field breaks those queries.
     */
    private String packageName;
    /**
     * Holds the resource id taken from applicationInfo.icon, not an image.
     */
    private int icon;
    /**
     * AppLockService shows its lock overlay only when this is true. PackageListener stores new
     * apps with false, and PackageAddedDialog sets true on Protect.
     */
    private boolean protectionEnabled;
    private boolean visibleForUser;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public ApplicationData() {
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getPackageName() {
        return realmGet$packageName();
    }

    public void setPackageName(String packageName) {
        realmSet$packageName(packageName);
    }

    public boolean isProtectionEnabled() {
        return realmGet$protectionEnabled();
    }

    public void setProtectionEnabled(boolean protectionEnabled) {
        realmSet$protectionEnabled(protectionEnabled);
    }

    public int getIcon() {
        return realmGet$icon();
    }

    public void setIcon(int icon) {
        realmSet$icon(icon);
    }

    public boolean isVisibleForUser() {
        return realmGet$visibleForUser();
    }

    public void setVisibleForUser(boolean visibleForUser) {
        realmSet$visibleForUser(visibleForUser);
    }

    /**
     * On an unmanaged object, these accessors simply return or assign the fields below.
     */
    @Override
    public int realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$packageName() {
        return packageName;
    }

    @Override
    public boolean realmGet$protectionEnabled() {
        return protectionEnabled;
    }

    @Override
    public boolean realmGet$visibleForUser() {
        return visibleForUser;
    }

    @Override
    public void realmSet$icon(int icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$packageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void realmSet$protectionEnabled(boolean protectionEnabled) {
        this.protectionEnabled = protectionEnabled;
    }

    @Override
    public void realmSet$visibleForUser(boolean visibleForUser) {
        this.visibleForUser = visibleForUser;
    }
}
