/*
 * Builds Android notifications from NotificationItem objects and keeps the system notification
 * channels in step with the app's accounts. getNotify copies each item property onto a compat
 * builder, choosing priority, vibration and channel from the item, and then ORs a caller-supplied
 * flag into the result. updateNotificationChannel runs on every construction, and
 * NotificationHelperFactory constructs a new instance on each create call. On Android O and later
 * it creates one channel group and one new-mail channel per account, deletes groups whose account
 * is gone, and creates the shared reminder, warning and default channels if they are missing. New
 * channels take their sound, vibration and importance from the settings already stored for the
 * account or the app.
 */
package net.daum.android.solmail.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.notification.item.NotificationItem;
import net.daum.android.solmail.util.LogUtils;

public class MailNotification extends NotificationHelperImpl {
    /**
     * Used only as a suffix: each account's real new-mail channel id is the group id plus "_" plus
     * this value.
     */
    public final static String CHANNEL_NEW_MAIL = "new_mail_channel_id";
    public final static String CHANNEL_REMINDER = "reminder_channel_id";
    public final static String CHANNEL_NEW_IMPORTANT_MODIFY = "new_mail_channel_id_modify";
    public final static String CHANNEL_WARN_MAIL = "warn_mail_channel_id";
    public final static String CHANNEL_DEFAULT = "default_mail_channel_id";

    public final static String CHANNEL_GROUP_PREFIX = "channel_";

    NotificationManager notificationManager2;
    /**
     * The lookup also caches the manager in the inherited field, so later getNotificationManager
     * calls reuse it.
     */
    public MailNotification() {
        notificationManager2 = (NotificationManager) getNotificationManager(MailApplication.getInstance().getApplicationContext());
        // Channel sync runs on every construction, so each NotificationHelperFactory.create call
        // repeats it.
        updateNotificationChannel();
    }

    @Override
    public void notify(Context context, int id, NotificationItem item, int flag) {
        NotificationManager notificationManager = getNotificationManager(context);
        notificationManager.notify(id, getNotify(context, item, flag));
    }

    @Override
    public Notification getNotify(Context context, NotificationItem item) {
        return getNotify(context, item, Notification.FLAG_AUTO_CANCEL);
    }

    @Override
    public Notification getNotify(Context context, NotificationItem item, int flag) {
        // The channel id is left null here and set near the end, only on API levels that have
        // channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
        // A null or empty ticker is stored as an empty string.
        if (!TextUtils.isEmpty(item.getTicker())) {
            builder.setTicker(item.getTicker());
        } else {
            builder.setTicker("");
        }
        builder.setContentTitle(item.getContentTitle());
        builder.setContentText(item.getContentText());
        builder.setContentIntent(item.getContentIntent());
        builder.setWhen(item.getWhen());
        // setDefaults replaces rather than adds, so the vibrate branch below must include
        // DEFAULT_LIGHTS again.
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        // The badge number is set only for positive counts.
        if (item.getNumber() > 0) {
            builder.setNumber(item.getNumber());
        }
        if (item.getSound() != null) {
            builder.setSound(item.getSound());
        }

        if (item.isVibrate()) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }

        if (item.getStyle() != null) {
            builder.setStyle(item.getStyle());
        }

        Bitmap largeIcon = item.getLargeIcon();
        // Items without their own large icon fall back to the app's notification bitmap; decoding
        // can still yield null, so the icon is set only when a bitmap exists.
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_notification_big);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // A zero resource id means the item supplies no small icon.
        if (item.getSmallIconResourceId() != 0) {
            builder.setSmallIcon(item.getSmallIconResourceId());
        }
        if (item.getContentInfo() != null) {
            builder.setContentInfo(item.getContentInfo());
        }
        if (item.getDeleteIntent() != null) {
            builder.setDeleteIntent(item.getDeleteIntent());
        }

        // A progress bar is added only when a maximum is set, and it is indeterminate while
        // progress is 0: max 100 with progress 0 shows a spinner-style bar, and progress 40 shows
        // 40 of 100.
        if (item.getMaxProgress() != 0) {
            builder.setProgress(item.getMaxProgress(), item.getProgress(), item.getProgress() == 0);
        }

        List<NotificationAction> actions = item.getActions();
        if (actions != null) {
            for (NotificationAction action : actions) {
                builder.addAction(new NotificationCompat.Action.Builder(action.getIcon(), action.getTitle(), action.getIntent()).build());
            }
        }

        // The item's own priority counts only with heads-up on: heads-up with PRIORITY_MAX gives
        // MAX, heads-up otherwise gives HIGH, and anything else gives DEFAULT.
        if(item.useHeadUpNotification() && item.getPriority() == Notification.PRIORITY_MAX) {
            builder.setPriority(Notification.PRIORITY_MAX);
        } else if(item.useHeadUpNotification()) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // Heads-up without vibration gets an explicit one-element zero pattern instead of the
        // default vibration.
        if (item.useHeadUpNotification() && !item.isVibrate()) {
            builder.setVibrate(new long[]{0});
        }

        builder.setGroupSummary(item.isUseGroup());
        builder.setGroup(item.getGroupName());

        builder.setColor(ResourcesCompat.getColor(context.getResources(), AppProperties.getNotiColorResource(), null));

        // The item's hook runs after every standard setting, so it can override any of them.
        item.setCustomSetting(builder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the item's channel governs sound, vibration and importance;
            // builder settings for those apply only on older versions.
            builder.setChannelId(item.getNotificationChannelId());
        }
        Notification notification = builder.build();
        // The flag is ORed in after build, for example FLAG_AUTO_CANCEL or FLAG_ONGOING_EVENT.
        notification.flags |= flag;

        return notification;
    }

    /**
     * Does nothing before Android O. Existing groups and channels are never rebuilt; only missing
     * ones are created, and groups of removed accounts are deleted.
     */
    public static void updateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = MailApplication.getInstance().getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Holds every existing group by id. Each account removes its own entry below, so the
            // entries left afterwards belong to no current account.
            Map<String, NotificationChannelGroup> currendGroupList = new HashMap<>();
            List<NotificationChannelGroup> groups = notificationManager.getNotificationChannelGroups();
            if (groups != null && groups.size()>0) {
                for (NotificationChannelGroup group : groups) {
                    currendGroupList.put(group.getId(), group);
                }
            }

            List<Account> activeAccounts = AccountManager.getInstance().getAccounts();
            for (Account account : activeAccounts) {
                // For account 7 the group id is "channel_7" and its channel id is
                // "channel_7_new_mail_channel_id".
                String channelGroupId = CHANNEL_GROUP_PREFIX + account.getId();
                String channelId = channelGroupId + ("_" + CHANNEL_NEW_MAIL);

                // If the group already exists nothing else happens for this account, even if its
                // channel has been deleted.
                NotificationChannelGroup currentChannel = currendGroupList.remove(channelGroupId);
                if (currentChannel == null) {
                    NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(channelGroupId, account.getEmail());
                    notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                    // A new group can still find an old channel with the same id, and that channel
                    // is kept as it is.
                    NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                    if (channel == null) {
                        createNewMailChannel(context, account, channelGroupId, notificationManager, notificationChannelGroup);
                    }
                }
            }


            //remove not used GroupChannel
            for (NotificationChannelGroup notManagedChannel : currendGroupList.values()) {
                // The channel is deleted first, using the same id format, and then its group.
                notificationManager.deleteNotificationChannel(notManagedChannel.getId()+"_"+CHANNEL_NEW_MAIL);
                notificationManager.deleteNotificationChannelGroup(notManagedChannel.getId());
            }

            // The stored reminder alarm type is read only when this channel is first created;
            // later changes to that setting do not reach an existing channel.
            NotificationChannel notificationChannelAlarm = notificationManager.getNotificationChannel(CHANNEL_REMINDER);
            if (notificationChannelAlarm == null) {
                String name = MailApplication.getInstance().getString(R.string.notification_channel_04_name_reminder);
                // The channel is built with HIGH importance; the silent default case lowers it to
                // LOW before creation.
                NotificationChannel reminderChannel = new NotificationChannel(CHANNEL_REMINDER, name, NotificationManager.IMPORTANCE_HIGH);
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
                LogUtils.i("MailNotification", "[noti alarm] migrationReminderNotiSetting "+ EnvManager.getInstance().getReminderAlarmType());
                switch (EnvManager.getInstance().getReminderAlarmType()) {
                    case 0: // vibrate only
                        reminderChannel.setSound(null, null);
                        reminderChannel.enableVibration(true);
                        break;
                    case 1: // sound and vibrate
                        reminderChannel.setSound(RingtoneManager.getActualDefaultRingtoneUri(MailApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION), builder.build());
                        reminderChannel.enableVibration(true);
                        break;
                    default:
                        reminderChannel.setSound(null, null);
                        reminderChannel.enableVibration(false);
                        reminderChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                        break;
                }
                notificationManager.createNotificationChannel(reminderChannel);
            }


            //update warn mail channel
            {
                // The warning channel is high importance with vibration but no sound.
                NotificationChannel warnMailChannel = notificationManager.getNotificationChannel(CHANNEL_WARN_MAIL);
                if (warnMailChannel == null) {
                    LogUtils.i("MailNotification", "[noti alarm] updateNotificationChannel warn mail");
                    String name = MailApplication.getInstance().getString(R.string.setting_channel_name_warn);
                    warnMailChannel = new NotificationChannel(CHANNEL_WARN_MAIL, name, NotificationManager.IMPORTANCE_HIGH);
                    warnMailChannel.setSound(null, null);
                    warnMailChannel.enableVibration(true);

                    notificationManager.createNotificationChannel(warnMailChannel);
                }
            }

            //update etc
            {
                NotificationChannel defaultMailChannel = notificationManager.getNotificationChannel(CHANNEL_DEFAULT);
                if (defaultMailChannel == null) {
                    LogUtils.i("MailNotification", "[noti alarm] updateNotificationChannel defailt mail");
                    String name = MailApplication.getInstance().getString(R.string.setting_channel_name_normal);
                    // Built at DEFAULT importance and then lowered to LOW, so the channel is
                    // created silent, without vibration, at low importance.
                    defaultMailChannel = new NotificationChannel(CHANNEL_DEFAULT, name, NotificationManager.IMPORTANCE_DEFAULT);
                    defaultMailChannel.setSound(null, null);
                    defaultMailChannel.enableVibration(false);
                    defaultMailChannel.setImportance(NotificationManager.IMPORTANCE_LOW);

                    notificationManager.createNotificationChannel(defaultMailChannel);
                }
            }
        }
    }

    /**
     * Creates one account's new-mail channel inside its group and migrates the account's stored
     * push settings into the channel's importance, sound and vibration.
     */
    private static void createNewMailChannel(Context context, Account account, String channelGroupId, NotificationManager notificationManager, NotificationChannelGroup notificationChannelGroup) {
        String channelFullId = channelGroupId+"_"+CHANNEL_NEW_MAIL;
        String name = MailApplication.getInstance().getString(R.string.setting_channel_name_newmail);
        NotificationChannel newMailChannel = new NotificationChannel(channelFullId, name, NotificationManager.IMPORTANCE_DEFAULT);
        newMailChannel.setGroup(notificationChannelGroup.getId());
        newMailChannel.enableLights(true);

        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);

        LogUtils.i("MailNotification", "[noti alarm] migrationMailNotiSetting "+account.getSettings().getPushType());
        // The heads-up setting chooses HIGH or DEFAULT importance, but push type 0 below overrides
        // either choice with LOW.
        if (account.getSettings().isShowHeadsUpNotificationForMigration()) {
            newMailChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        } else {
            newMailChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        }
        // Unrecognized push types leave the channel with the system's default sound and vibration
        // at the importance chosen above.
        switch (account.getSettings().getPushTypeForMigration()) {
            case 0: // disabled
                newMailChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                newMailChannel.setSound(null, null);
                newMailChannel.enableVibration(false);
                break;
            case 1: // vibrate only
                newMailChannel.setSound(null, null);
                newMailChannel.enableVibration(true);
                break;
            case 2: // sound only
                newMailChannel.setSound(account.getSettings().getPushSoundUriForMigration(), builder.build());
                newMailChannel.enableVibration(false);
                break;
            case 3: // sound and vibrate
                newMailChannel.setSound(account.getSettings().getPushSoundUriForMigration(), builder.build());
                newMailChannel.enableVibration(true);
                break;
            default:
        }
        notificationManager.createNotificationChannel(newMailChannel);
    }
}
