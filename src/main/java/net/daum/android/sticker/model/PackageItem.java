/*
 * Serializable model of a sticker package, holding its id, pack name, icon path, URL prefix,
 * revision, type and sticker list. Plain getters and setters carry the data between the DAOs and
 * the views. getRecentPackageItem builds the synthetic package of recently used stickers. Its
 * stickers come from RecentDAO and its icon from the tab icon resource configured in the Sticker
 * options.
 */
package net.daum.android.sticker.model;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import net.daum.android.sticker.Sticker;
import net.daum.android.sticker.db.RecentDAO;
import net.daum.android.sticker.exception.NotFoundResourceException;
import net.daum.android.sticker.utils.ResourceUtils;

public class PackageItem implements Serializable {
    private static final String TAG = "PackageItem"; 
	
	/**
	 * Keeping this value fixed lets stored instances deserialize after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -4503033001807000538L;

	public static final int PACKAGE_TYPE_NORMAL = 1;
	public static final int PACKAGE_TYPE_RECENT = 2;
	
	private int id = 0;
	private String pack;
	private String urlPrefix;
	private String icon;
	private int revision = 0;
	/**
	 * Packages are normal by default; in this code only getRecentPackageItem sets
	 * PACKAGE_TYPE_RECENT.
	 */
	private int type = PACKAGE_TYPE_NORMAL;
	
	private List<StickerItem> stickerList;

	public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public List<StickerItem> getStickerList() {
		return stickerList;
	}

	public void setStickerList(List<StickerItem> stickerList) {
		this.stickerList = stickerList;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("id=").append(this.id)
		.append(", pack=").append(this.pack)
		.append(", icon=").append(this.icon)
		.append(", revision=").append(this.revision)
		.append(", type=").append(this.type)
		.append(", stickerList=").append(this.stickerList);
		return sb.toString();
	}
	
	public static PackageItem getRecentPackageItem(Context context) {
		PackageItem packageItem = new PackageItem();
		// Id -1 and pack "RECENT" mark this built package, which is not one of the loaded
		// packages.
		packageItem.setId(-1);
		packageItem.setPack("RECENT");
		packageItem.setRevision(0);
		packageItem.setType(PACKAGE_TYPE_RECENT);
		// RecentDAO receives the half-built item, and the list is fetched before the icon check,
		// so the DAO is queried even when the method goes on to throw.
		packageItem.setStickerList(RecentDAO.getInstance().getStickerList(context, packageItem));
		int resId = Sticker.getInstance().getOptions().gettabPanelRecentIcon();
		// A zero or negative id means no recent-tab icon is configured; the method then throws
		// instead of returning a package without an icon.
		if(resId > 0x00) {
			packageItem.setIcon(ResourceUtils.getDrawablePath(resId));
		} else {
			throw new NotFoundResourceException("can not found resource - sticker_ico_recent");
		}
		return packageItem;
	}
}
