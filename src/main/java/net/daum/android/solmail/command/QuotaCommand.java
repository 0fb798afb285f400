/*
 * Measures how much space the app's message directory takes against the usable space on its
 * volume, creating the directory first if it is absent, and packs both formatted and raw byte
 * figures into a Quota.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.model.Quota;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.MessageUtils;

public class QuotaCommand extends BackgroundCommand<Quota> {

    public QuotaCommand(Context context) {
        super(context);
    }

    @Override
    public Quota action(Context context, Bundle bundle) throws Exception {
        
        String baseDir = MessageUtils.getBaseDir(getContext());
        File file = new File(baseDir);
        if (!file.exists()) {
            file.mkdir();
        }
        long usedSize = FileUtils.getSize(file);
        long totalSize = file.getUsableSpace();
        
        int quotaScale = 0;

        // The percentage is truncated toward zero and stays 0 when usable space is 0; for example,
        // 50 MB used of 200 MB gives 5000 / 200 = 25.
        if(totalSize != 0) {
            quotaScale = (int)(usedSize * 100 / totalSize);
        }
        String usedQuota = FileUtils.getFileSize2(usedSize);
        String totalQuota = FileUtils.getFileSize2(totalSize);
        // The empty figure reuses the unit of the total so that both read alike.
        String emptyQuota = "0 "+FileUtils.getFileUnit(totalSize);

        Quota quota = new Quota();
        quota.setQuotaScale(quotaScale);
        quota.setUsedQuota(usedQuota);
        quota.setTotalQuota(totalQuota);
        quota.setEmptyQuota(emptyQuota);
        // The overloaded setters store the raw byte counts alongside the formatted strings set
        // above.
        quota.setTotalQuota(totalSize);
        quota.setUsedQuota(usedSize);
        
        return quota;
    }
}
