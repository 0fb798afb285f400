/*
 * Serves several callback interfaces from one class, where the kind fixed at construction picks
 * the body in parse, apply and transfer, and the other methods ignore it. In apply, case 7 runs a
 * query and hands its cursor to a new instance of kind 11, which maps the rows to built records;
 * other cases read a row count, a single long or concatenated blobs, map work rows to status
 * objects, or wrap a timeout throwable in DatabaseException. parse reads either through Parsers or
 * from an object with a filename and base64 contents. transfer applies one of two piecewise
 * curves, and transform and onApplyWindowInsets adjust insets.
 */
package colorspace;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.bridge.Bridge;
import app.bridge.Event;
import app.chip.ChipHolder;
import app.compat.Formatter;
import app.convert.Converters;
import app.data.LegacyPrefsReader;
import app.data.SpecRow;
import app.data.ViewModelProviderStore;
import app.data.WorkSpec;
import app.dialog.AddressPopupDialog;
import app.factory.Factory;
import app.failure.DatabaseException;
import app.function.Handler;
import app.json.JsonParser;
import app.json.Parsers;
import app.layout3.ConsumedInsets;
import app.layout3.InsetsListener;
import app.layout3.LayoutInsets;
import app.layout3.ZeroInsets;
import app.mail.util.WorkData;
import app.mail.util.WorkStatusInfo;
import app.move.MoveResult;
import app.notify2.AdStateObserver;
import app.passcode.BasePasswordActivity;
import app.reactive.Consumer;
import app.resolve.Resolver;
import app.schedule.Scheduler;
import app.setting.AccountSettingAdapter;
import app.setting.PushSettingAdapter;
import app.store.DbHelper;
import app.store.Mapper;
import app.task.Callback;
import app.transport.Listener;
import app.transport.Tag;
import app.ui.Logger2;
import app.view.InsetsSnapshot;
import app.view.PagingScope;
import app.view.ViewListener;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.firebase.components.ComponentRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

import net.daum.android.mail.legacy.setting.activity.AccountSyncFolderActivity;
import net.daum.android.mail.legacy.setting.activity.QuotaActivity;
import net.daum.android.mail.logger.test.TestActivity;
import net.daum.android.mail.notification.receiver.NotificationReceiver;

/**
 * The roles of the multi-kind handler that nothing in the program creates: JSON, cursor and insets
 * callbacks of libraries, moved here unchanged from MultiTypeHandler, whose constructor shape it keeps.
 */
public final class MultiTypeHandlerInternals implements InitCollector, ViewListener, Handler, Listener, Mapper, InsetsListener, Callback, Scheduler, Formatter, Resolver, Bridge, JsonParser {
    /**
     * Fixed at construction; it is the only state an instance holds.
     */
    public final int kind;

    public MultiTypeHandlerInternals(int i) {
        this.kind = i;
    }

    @Override
    public final Object parse(JsonReader jsonReader) throws IOException {
        // Kind 28 delegates to Parsers; every other kind reads an object with filename and
        // contents fields.
        switch (this.kind) {
            case 28:
                return Parsers.parse(jsonReader);
            default:
                ChipHolder chipHolder = Parsers.EMPTY;
                LegacyPrefsReader legacyPrefsReader = new LegacyPrefsReader(17);
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String nextName = jsonReader.nextName();
                    nextName.getClass();
                    // Keys other than filename and contents are skipped, and a repeated key
                    // overwrites the earlier value.
                    if (!nextName.equals("filename")) {
                        if (!nextName.equals("contents")) {
                            jsonReader.skipValue();
                        } else {
                            String nextString = jsonReader.nextString();
                            // Flag 2 is Base64.NO_WRAP; a string that is not valid base64 makes
                            // decode throw IllegalArgumentException.
                            byte[] decode = Base64.decode(nextString, 2);
                            if (decode == null) {
                                throw new NullPointerException("Null contents");
                            }
                            legacyPrefsReader.contents = decode;
                        }
                    } else {
                        String nextString2 = jsonReader.nextString();
                        if (nextString2 == null) {
                            throw new NullPointerException("Null filename");
                        }
                        legacyPrefsReader.filename = nextString2;
                    }
                }
                jsonReader.endObject();
                // Collects the names of missing fields: an object with only a filename fails with
                // "Missing required properties: contents", and one with neither field ends with "
                // filename contents".
                String str = "";
                if (((String) legacyPrefsReader.filename) == null) {
                    str = " filename";
                }
                if (((byte[]) legacyPrefsReader.contents) == null) {
                    str = str.concat(" contents");
                }
                // Only when both fields were read is an AdStateObserver returned.
                if (str.isEmpty()) {
                    return new AdStateObserver((String) legacyPrefsReader.filename, (byte[]) legacyPrefsReader.contents);
                }
                throw new IllegalStateException("Missing required properties:".concat(str));
        }
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        // obj2 stays null, so case 4 returns null for a null list and the default case returns
        // null for an empty cursor.
        Object obj2 = null;
        boolean z = true;
        switch (i) {
            case 4:
                List<SpecRow> list = (List) obj;
                String str = WorkSpec.DEFAULT;
                if (list != null) {
                    // Case 4: each row becomes a WorkStatusInfo whose id goes through
                    // UUID.fromString, which throws IllegalArgumentException for a malformed id;
                    // the row's first tag is used, or WorkData.EMPTY when there are no tags.
                    ArrayList statuses = new ArrayList(CollectionsKt.g(list));
                    obj2 = statuses;
                    for (SpecRow specRow : list) {
                        WorkData workData = !specRow.tags.isEmpty() ? (WorkData) specRow.tags.get(0) : WorkData.EMPTY;
                        statuses.add(new WorkStatusInfo(UUID.fromString(specRow.id), specRow.name, specRow.state, specRow.inputData, workData, specRow.runAttempts, specRow.period));
                    }
                }
                return obj2;
            case 7:
                Tag tag = DbHelper.LOG_TAG;
                // Case 7 lists the distinct transport contexts that have at least one event; the
                // selected column order _id, backend_name, priority, extras matches the indexes 1,
                // 2 and 3 that case 11 reads.
                return (List) DbHelper.query(((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new MultiTypeHandlerInternals(11));
            case 8:
                Tag tag2 = DbHelper.LOG_TAG;
                throw new DatabaseException("Timed out while trying to open db.", (Throwable) obj);
            case 9:
                Tag tag3 = DbHelper.LOG_TAG;
                Cursor cursor = (Cursor) obj;
                // Case 9 returns the first column of the first row, or 0L when there is no row;
                // the default case differs only by returning null there.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : 0L;
            case 10:
                Tag tag4 = DbHelper.LOG_TAG;
                throw new DatabaseException("Timed out while trying to acquire the lock.", (Throwable) obj);
            case 11:
                Cursor cursor2 = (Cursor) obj;
                Tag tag5 = DbHelper.LOG_TAG;
                ArrayList arrayList = new ArrayList();
                while (cursor2.moveToNext()) {
                    ViewModelProviderStore create = Factory.create();
                    create.setName(cursor2.getString(1));
                    create.setKind(Converters.toKind(cursor2.getInt(2)));
                    String string = cursor2.getString(3);
                    // A null extras column stays null; otherwise it is decoded with the default
                    // base64 flags.
                    create.data = string == null ? null : Base64.decode(string, 0);
                    arrayList.add(create.build());
                }
                return arrayList;
            case 12:
                Tag tag6 = DbHelper.LOG_TAG;
                // Case 12 is true only when the cursor has a positive row count.
                if (((Cursor) obj).getCount() <= 0) {
                    z = false;
                }
                return Boolean.valueOf(z);
            case 13:
                // Case 13 advances the cursor and reports whether a row was there.
                return Boolean.valueOf(((Cursor) obj).moveToNext());
            case 14:
                Tag tag8 = DbHelper.LOG_TAG;
                Cursor cursor3 = (Cursor) obj;
                ArrayList arrayList2 = new ArrayList();
                // Case 14 makes two passes: the first collects the blobs and sums their lengths,
                // and the second copies them in row order into one array. Blobs of 3 and 2 bytes
                // give a 5-byte array with the second blob at offset 3; an empty cursor gives a
                // zero-length array.
                int i2 = 0;
                while (cursor3.moveToNext()) {
                    byte[] blob = cursor3.getBlob(0);
                    arrayList2.add(blob);
                    i2 += blob.length;
                }
                byte[] bArr = new byte[i2];
                int i3 = 0;
                for (int i4 = 0; i4 < arrayList2.size(); i4++) {
                    byte[] bArr2 = (byte[]) arrayList2.get(i4);
                    System.arraycopy(bArr2, 0, bArr, i3, bArr2.length);
                    i3 += bArr2.length;
                }
                return bArr;
            default:
                Tag tag9 = DbHelper.LOG_TAG;
                Cursor cursor4 = (Cursor) obj;
                return cursor4.moveToNext() ? Long.valueOf(cursor4.getLong(0)) : obj2;
        }
    }

    @Override
    public final void onFailure(Exception exc) {
    }

    @Override
    public final LayoutInsets transform(LayoutInsets layoutInsets) {
        int i = MaskableFrameLayout.g;
        // Consumed insets are replaced by ZeroInsets that keep their source; any other insets pass
        // through unchanged.
        return layoutInsets instanceof ConsumedInsets ? new ZeroInsets(((ConsumedInsets) layoutInsets).source) : layoutInsets;
    }

    @Override
    public final List components(ComponentRegistrar componentRegistrar) {
        // Returns the registrar's own component list.
        return componentRegistrar.getComponents();
    }

    @Override
    public final double transfer(double x) {
        // Both curves keep the sign of x through copySign and work on |x|, with a linear piece
        // near zero and a power piece above a threshold; kinds other than 0 and 1 return x
        // unchanged.
        switch (this.kind) {
            case 0:
                double abs = Math.abs(x);
                // Case 0 example: x = -0.5 lies above the threshold, 0.5^0.41667 is about 0.7492,
                // subtracting 0.05213 and dividing by 0.94787 gives about 0.7354, and copySign
                // returns -0.7354; x = 1 maps to 1.
                return Math.copySign(abs >= 0.0031308049535603718d ? (Math.pow(abs, 0.4166666666666667d) - 0.05213270142180095d) / 0.9478672985781991d : abs / 0.07739938080495357d, x);
            case 1:
                double abs2 = Math.abs(x);
                // Case 1 example: x = 0.02 lies below 0.04045, so it gives 0.0774 × 0.02 ≈
                // 0.00155; x = 1 gives (0.94787 + 0.05213)^2.4 = 1.
                return Math.copySign(abs2 >= 0.04045d ? Math.pow(0.9478672985781991d * abs2 + 0.05213270142180095d, 2.4d) : 0.07739938080495357d * abs2, x);
            default:
                return x;
        }
    }

    @Override
    public final void onEvent(Event event) {
    }

    /**
     * The view must be a DrawerLayout. Child insets are flagged only when the top system-bar
     * inset is positive, and the consumed insets are returned.
     */
    @Override
    public final PagingScope onApplyWindowInsets(View view, PagingScope scope) {
        int[] attrs = DrawerLayout.b0;
        DrawerLayout drawerLayout = (DrawerLayout) view;
        InsetsSnapshot insets = scope.insets;
        drawerLayout.setChildInsets(scope, insets.systemBars().top > 0);
        return insets.consume();
    }
}
