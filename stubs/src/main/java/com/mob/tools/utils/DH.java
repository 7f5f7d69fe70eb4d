package com.mob.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Stand-in for the maker's device helper (not served): package look-ups in a context's package
 * manager. Response index n is the n-th package asked for, null where it is missing.
 */
public class DH {
    public static DHRequester requester(Context context) {
        return new DHRequester(context);
    }

    public static class DHRequester {
        private final Context context;
        private final ArrayList<PackageInfo> infos = new ArrayList<PackageInfo>();

        DHRequester(Context context) {
            this.context = context;
        }

        public DHRequester getPInfoForce(boolean force, String packageName, int flags) {
            try {
                infos.add(context.getPackageManager().getPackageInfo(packageName, flags));
            } catch (PackageManager.NameNotFoundException e) {
                infos.add(null);
            }
            return this;
        }

        public void request(DHResponder responder) {
            responder.onResponse(new DHResponse(infos));
        }
    }

    public interface DHResponder {
        void onResponse(DHResponse resp);
    }

    public static class DHResponse {
        private final ArrayList<PackageInfo> infos;

        DHResponse(ArrayList<PackageInfo> infos) {
            this.infos = infos;
        }

        public PackageInfo getPInfoForce(int index) {
            return infos.get(index);
        }
    }
}
