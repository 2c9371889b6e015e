/*
 * Carries one ad's display data between components as an Android Parcelable: texts, image, video
 * and zip URLs with their MD5 values, exposure and notification timings, and jump, download and
 * deep-link settings. The Parcel constructor and writeToParcel must handle the fields in one fixed
 * order with matching types, and CREATOR rebuilds instances through that constructor. Booleans
 * travel as single bytes, and notAutoAppDownload is written inverted and flipped back on read.
 */
package evnovan;

import android.os.Parcel;
import android.os.Parcelable;

public class AdDisplayModel implements Parcelable
{
  /**
   * Defaults here apply only to instances from the no-argument constructor; the Parcel constructor
   * overwrites every field.
   */
  public int needGuide = 0;

  public int requestId = 0;

  public int positionIdValue = 0;

  public int templateType;

  public String text4;

  public String imageUrl1;

  public String imageUrl2;

  public String imageUrl3;

  public String text1;

  public String text2;

  public String text3;
  
  public String channelId;

  public int notifyInterval = 0;
  public int contentType;
  public String notifyContent = "";
  public String uniqueKey;
  
  public int percentSpent = 0;
  
  public int effectiveTime = 0;
  
  public int continuousExposureTime = 0;
  
  public int exposureInterval = 0;
  
  public int scenes;
  public boolean jumpUrlEnable = true;
  
  public long predisplayTime;
  
  public String videoUrl;
  
  public String imgMd5;
  public String videoMd5;
  public String zipUrl;
  public String zipMd5;
  
  // stored inverted in the parcel
  public boolean notAutoAppDownload;
  public String jumpUrl;
  public String appDownloadUrl;
  public String packageName;
  public boolean isDeepLink;
  
  /**
   * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
   * on one side only shifts every later read, for example a string read where an int was written.
   */
  public AdDisplayModel(Parcel parcel)
  {
    needGuide = parcel.readInt();
    requestId = parcel.readInt();
    positionIdValue = parcel.readInt();
    templateType = parcel.readInt();
    text1 = parcel.readString();
    text2 = parcel.readString();
    text3 = parcel.readString();
    text4 = parcel.readString();
    imageUrl1 = parcel.readString();
    imageUrl2 = parcel.readString();
    imageUrl3 = parcel.readString();
    notifyInterval = parcel.readInt();
    notifyContent = parcel.readString();
    uniqueKey = parcel.readString();
    percentSpent = parcel.readInt();
    effectiveTime = parcel.readInt();
    continuousExposureTime = parcel.readInt();
    exposureInterval = parcel.readInt();
    scenes = parcel.readInt();
    // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
    jumpUrlEnable = (parcel.readByte() != 0);
    predisplayTime = parcel.readLong();
    videoUrl = parcel.readString();
    imgMd5 = parcel.readString();
    videoMd5 = parcel.readString();
    zipUrl = parcel.readString();
    zipMd5 = parcel.readString();
    // Undoes the inversion: a true flag is written as 0, and 0 == 0 reads back as true.
    notAutoAppDownload = (parcel.readByte() == 0);

    jumpUrl = parcel.readString();
    appDownloadUrl = parcel.readString();
    packageName = parcel.readString();
    // Only a byte of exactly 1 gives true, which matches the 1 or 0 written for isDeepLink.
    isDeepLink = (parcel.readByte() == 1);
    // channelId and contentType are read last, after the deep-link byte, though declared earlier;
    // the parcel position is what counts.
    channelId = parcel.readString();
    contentType = parcel.readInt();
    
  }
  
  /**
   * Leaves field defaults: numbers 0, notifyContent empty, jumpUrlEnable true, other strings null.
   */
  public AdDisplayModel() {}
  
  public boolean isJumpUrlEnable() {
    return jumpUrlEnable;
  }
  
  @Override
  public int describeContents()
  {
    // No file descriptors or other special objects are written, so the mask is 0.
    return 0;
  }
  
  @Override
  public String toString()
  {
    // Field order and labels differ from the parcel layout; isAutoAppDownload prints the
    // notAutoAppDownload field as is.
    return "AdDisplayModel [isneedGuide=" + needGuide + ", requestId=" + requestId + ", positionId=" + positionIdValue + ", templateType=" + templateType + ", text1=" + text1 + ", text2=" + text2 + ", text3=" + text3 + ", text4=" + text4 + ", imageUrl1=" + imageUrl1 + ", imageUrl2=" + imageUrl2 + ", imageUrl3=" + imageUrl3 + ", notifyInterval=" + notifyInterval + ", notifyContent=" + notifyContent + ", uniqueKey=" + uniqueKey + ", percentSpent=" + percentSpent + ", effectiveTime=" + effectiveTime + ", continuousExposureTime=" + continuousExposureTime + ", exposureInterval=" + exposureInterval + ", scenes=" + scenes + ", jumpurlenable=" + jumpUrlEnable + ", predisplaytime=" + predisplayTime + ", videoUrl=" + videoUrl + ", imgMd5=" + imgMd5 + ", videoMd5=" + videoMd5 + ", zipMd5=" + zipMd5 + ", zipUrl=" + zipUrl + ", packageName=" + packageName + ", isAutoAppDownload=" + notAutoAppDownload + ", jumpUrl=" + jumpUrl + ", appDownloadUrl=" + appDownloadUrl + ", isDeepLink=" + isDeepLink + ", channelId=" + channelId + ", contentType=" + contentType + "]";
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(needGuide);
    parcel.writeInt(requestId);
    parcel.writeInt(positionIdValue);
    parcel.writeInt(templateType);
    parcel.writeString(text1);
    parcel.writeString(text2);
    parcel.writeString(text3);
    parcel.writeString(text4);
    parcel.writeString(imageUrl1);
    parcel.writeString(imageUrl2);
    parcel.writeString(imageUrl3);
    parcel.writeInt(notifyInterval);
    parcel.writeString(notifyContent);
    parcel.writeString(uniqueKey);
    parcel.writeInt(percentSpent);
    parcel.writeInt(effectiveTime);
    parcel.writeInt(continuousExposureTime);
    parcel.writeInt(exposureInterval);
    parcel.writeInt(scenes);
    // Stored as one byte: 1 for true, 0 for false.
    parcel.writeByte((byte)(jumpUrlEnable ? 1 : 0));
    parcel.writeLong(predisplayTime);
    parcel.writeString(videoUrl);
    parcel.writeString(imgMd5);
    parcel.writeString(videoMd5);
    parcel.writeString(zipUrl);
    parcel.writeString(zipMd5);
    // Written inverted: notAutoAppDownload true becomes 0, false becomes 1.
    parcel.writeByte((byte)(!notAutoAppDownload ? 1 : 0));
    
    parcel.writeString(jumpUrl);
    parcel.writeString(appDownloadUrl);
    parcel.writeString(packageName);
    parcel.writeByte((byte)(isDeepLink ? 1 : 0));
    
    parcel.writeString(channelId);
    parcel.writeInt(contentType);
  }
  
  /**
   * The framework looks up this static CREATOR to rebuild instances; createFromParcel and newArray
   * forward to the typed helpers.
   */
  public static final Parcelable.Creator<AdDisplayModel> CREATOR = new Parcelable.Creator()
  {
    public AdDisplayModel createModel(Parcel parcel)
    {
      return new AdDisplayModel(parcel);
    }
    
    public AdDisplayModel[] createArray(int size)
    {
      // Returns an array of the given size filled with nulls.
      return new AdDisplayModel[size];
    }

	@Override
	public Object createFromParcel(Parcel parcel) {
		return createModel(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}
  };
}
