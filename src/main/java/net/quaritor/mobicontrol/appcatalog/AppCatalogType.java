/*
 * Defines the app catalog types, each with a display string and a numeric id. fromString matches
 * the display string ignoring case and returns null when nothing matches. isMarketApp is true only
 * for Consumer and Amazon.
 */
package net.quaritor.mobicontrol.appcatalog;

public enum AppCatalogType {

    APP_TYPE_CONSUMER("Consumer", 0),
    APP_TYPE_ENTERPRISE("Enterprise", 1),
    APP_TYPE_AMAZON("Amazon", 2);

    private final String type;
    private final int id;

    AppCatalogType(final String type,final int id){
        this.type = type;
        this.id = id;
    }

    public boolean isAmazonApp(){
        return this.equals(APP_TYPE_AMAZON);
    }

    public boolean isPlayApp(){
        return this.equals(APP_TYPE_CONSUMER);
    }

    public boolean isMarketApp(){
        return isPlayApp() || isAmazonApp();
    }

    @Override
    public String toString() {
        return  this.type;
    }

    public static AppCatalogType fromString(final String type) {
        for(AppCatalogType temp : AppCatalogType.values()) {
            // toString returns the display string, so "enterprise" matches APP_TYPE_ENTERPRISE.
            if(temp.toString().equalsIgnoreCase(type)) {
                return temp;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }
}
