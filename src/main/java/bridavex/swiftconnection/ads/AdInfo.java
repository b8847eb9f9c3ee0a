/*
 * Holds one ad's name, image resource name and link, all starting as empty strings.
 */
package bridavex.swiftconnection.ads;

public class AdInfo {

    public String mAdName;
    public String mImageForAd;
    public String mLink;

    public AdInfo(){
        this.mAdName = "";
        this.mImageForAd = "";
        this.mLink = "";
    }
}
