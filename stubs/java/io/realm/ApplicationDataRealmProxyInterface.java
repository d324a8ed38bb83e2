// Stand-in for the accessor interface that Realm's annotation processor (not served on Maven
// Central) would generate for com.norlatra.applock.model.ApplicationData.
package io.realm;

public interface ApplicationDataRealmProxyInterface {
    String realmGet$name();

    void realmSet$name(String name);

    String realmGet$packageName();

    void realmSet$packageName(String packageName);

    int realmGet$icon();

    void realmSet$icon(int icon);

    boolean realmGet$protectionEnabled();

    void realmSet$protectionEnabled(boolean protectionEnabled);

    boolean realmGet$visibleForUser();

    void realmSet$visibleForUser(boolean visibleForUser);
}
