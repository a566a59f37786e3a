package org.quatetix.mc.remotecontrol.utils;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;

public class Tests {

    private List<AppInfo> createQuickApps() {
        List<AppInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            AppInfo appInfo = new AppInfo();
            appInfo.setType(1);
            appInfo.setName("App " + i);
            list.add(appInfo);
        }

        // The final entry keeps the default type, so it differs from the three type-1 apps above
        // it.
        AppInfo add = new AppInfo();
        add.setName("添加");
        list.add(add);

        return list;
    }

    public static List<AppInfo> createAppList() {
        List<AppInfo> list = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            AppInfo appInfo = new AppInfo();
            appInfo.setType(1);
            appInfo.setName("App " + (i + 1));
            list.add(appInfo);
        }
        return list;
    }

    public static List<DevInfo> createDevList() {
        List<DevInfo> list = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            DevInfo dev = new DevInfo();
            dev.setType(ConnectType.WIFI);
            dev.setName("Dev " + (i + 1));
            dev.setAddress("192.168.1." + (i + 1));
            dev.setPort(25565);
            list.add(dev);
        }
        return list;
    }
}
