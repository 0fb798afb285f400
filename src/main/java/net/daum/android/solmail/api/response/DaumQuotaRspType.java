/*
 * Converts a quota model into a response holding total and used sizes in bytes, and formats a byte
 * count back into a short readable string. toDaumQuotaRspType parses each size string with its
 * unit into bytes, stores the result in a DaumQuotaType together with a unit and a raw size text,
 * and builds the response through the constructor that takes both values. DaumQuotaType.getSize
 * then divides by 1024 until the value drops below 1024, stepping the unit up to at most PB.
 */
package net.daum.android.solmail.api.response;

import java.text.DecimalFormat;

import net.daum.android.solmail.model.daum.DaumQuota;

public class DaumQuotaRspType extends CinnamonRspType {

	private DaumQuotaType total; // 전체 용량
	private DaumQuotaType used; // 사용량

	// Constructor
	public DaumQuotaRspType(DaumQuotaType total, DaumQuotaType used) {
		// The fixed text is not a JSON object, so the base parse fails and the error reads 400 /
		// unknown; only total and used carry data here.
		super("DaumQuota to DaumQuotaRspType transforming error!");
		this.total = total;
		this.used = used;
	}

	public DaumQuotaRspType(String rspStr) {
		super(rspStr);
	}

	public DaumQuotaType getTotal() {
		return total;
	}

	public DaumQuotaType getUsed() {
		return used;
	}

	public static DaumQuotaRspType toDaumQuotaRspType(DaumQuota daumQuota) {
		String usedUnit = daumQuota.getUsedQuotaUnit();
		String usedQuotaSize = daumQuota.getUsedQuotaSize();
		// A KB unit is stored as B because the quota is now in bytes; other units are kept as they
		// are, and getSize still reads their quota as bytes.
		DaumQuotaType used = new DaumQuotaRspType.DaumQuotaType("KB".equals(usedUnit) ? "B" : usedUnit, toBytes(usedUnit, usedQuotaSize), daumQuota.getUsedQuota() + "B");

		String totalUnit = daumQuota.getDynamicTotalQuotaUnit();
		String totalQuotaSize = daumQuota.getDynamicTotalQuotaSize();
		DaumQuotaType total = new DaumQuotaType("KB".equals(totalUnit) ? "B" : totalUnit, toBytes(totalUnit, totalQuotaSize), daumQuota.getTotalQuota() + "B");

		return new DaumQuotaRspType(total, used);
	}

	/**
	 * Multiplies by 1024 per unit step, e.g. 1.5 with GB gives 1610612736; an unrecognized unit is
	 * taken as bytes, and a non-numeric size throws NumberFormatException.
	 */
	private static long toBytes(String unit, String sizeValue) {
		double size = Double.parseDouble(sizeValue);
		double bytes = 0;
		switch (unit) {
		case "TB":
		case "T":
			bytes = (long) (size * 1024 * 1024 * 1024 * 1024);
			break;
		case "GB":
		case "G":
			bytes = (long) (size * 1024 * 1024 * 1024);
			break;
		case "MB":
		case "M":
			bytes = (long) (size * 1024 * 1024);
			break;
		case "KB":
		case "K":
			bytes = (long) (size * 1024);
			break;
		default:
			bytes = (long) size;
			break;
		}
		return (long) bytes;
	}

	static enum SizeUnit {
		B, KB, MB, GB, TB, PB
	}

	public static class DaumQuotaType {
		private long quota; // bytes
		private String unit;
		public String size;

		public DaumQuotaType(String unit, long quota, String size) {
			this.unit = unit;
			this.quota = quota;
			this.size = size;
		}

		public long getQuota() {
			return quota;
		}

		/**
		 * Starts from B unless the unit is KB; e.g. 1572864 becomes 1536 KB and then 1.5 MB,
		 * printed with one decimal as 1.5MB.
		 */
		public String getSize() {
			SizeUnit from = SizeUnit.B;
			SizeUnit to = null;

			if (unit.equals("KB"))
				from = SizeUnit.KB;

			double size = quota;
			while (size >= 1024) {
				switch (from) {
					case B:
						to = SizeUnit.KB;
						break;
					case KB:
						to = SizeUnit.MB;
						break;
					case MB:
						to = SizeUnit.GB;
						break;
					case GB:
						to = SizeUnit.TB;
						break;
					case TB:
						to = SizeUnit.PB;
						break;
					default:
						to = null;
						break;
				}
				size /= 1024;
				from = to;
				if (to == SizeUnit.PB)
					break;
			}
			String suffix = null;
			switch (from) {
				case B:
					suffix = "B";
					break;
				case KB:
					suffix = "KB";
					break;
				case MB:
					suffix = "MB";
					break;
				case GB:
					suffix = "GB";
					break;
				case TB:
					suffix = "TB";
					break;
				case PB:
					suffix = "PB";
					break;
			}
			return new StringBuilder().append(new DecimalFormat("0.0").format(size)).append(suffix).toString();
		}
	}
}
