package com.lanrolix.mini.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.lanrolix.mini.network.RetrofitManager;
import com.lanrolix.mini.network.api.BaseObserver;
import com.lanrolix.mini.network.api.FeedbackService;
import com.lanrolix.mini.util.DeviceUtils;
import com.lanrolix.minigallery.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the newest version and compares it with the installed one. A newer version
 * is offered in a dialog. A manual check (from Settings) also says when there is none, or when the
 * server could not be asked; the check at start stays silent then.
 */
public class UpdateChecker {
    private final Activity host;
    private final boolean manual;

    public UpdateChecker(Activity host, boolean manual) {
        this.host = host;
        this.manual = manual;
    }

    public void check() {
        final String installed = DeviceUtils.getVersionName(host);
        Map<String, Object> params = new HashMap<>();
        params.put("versionName", installed);
        RetrofitManager.getInstance().createService(FeedbackService.class)
                .getOtaInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<OtaInfo>() {
                    @Override
                    protected void onData(OtaInfo info) {
                        if (host.isFinishing()) {
                            return;
                        }
                        String latest = info == null ? null : info.getVersionName();
                        if (latest != null && compareVersions(latest, installed) > 0) {
                            new AlertDialog.Builder(host)
                                    .setTitle(R.string.update_title)
                                    .setMessage(host.getString(R.string.update_new_version, latest))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        } else if (manual) {
                            Toast.makeText(host, host.getString(R.string.update_latest, installed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void handleError(Throwable t, boolean isNetWorkErr) {
                        if (manual && !host.isFinishing()) {
                            Toast.makeText(host, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Compares dotted version names part by part as numbers ("1.10" is newer than "1.9"). A part
     * that is not a number counts as 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(part(pa, i), part(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
