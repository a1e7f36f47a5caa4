// Stand-in for the offline-map server: a city catalogue (cities.csv) searched by name, and downloads
// whose ratio rises to 100 in steps on the main looper, remembered for the process.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MKOfflineMap {
    private static final int STEP = 10, DOWNLOADING = 1, FINISHED = 4;
    private static final List<MKOLSearchRecord> CITIES = load();
    private static final Map<Integer, MKOLUpdateElement> DOWNLOADS = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public void destroy() {
        listener = null;
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> found = new ArrayList<>();
        for (MKOLSearchRecord r : CITIES) {
            if (r.cityName.contains(name)) {
                found.add(r);
            }
        }
        return found;
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return DOWNLOADS.get(cityID);
    }

    public boolean start(int cityID) {
        if (CITIES.stream().noneMatch(r -> r.cityID == cityID)) {
            return false;
        }
        MKOLUpdateElement e = DOWNLOADS.computeIfAbsent(cityID, id -> new MKOLUpdateElement());
        e.cityID = cityID;
        e.status = DOWNLOADING;
        main.post(() -> step(e));
        return true;
    }

    /**
     * No map data is fetched in this stub: each step posted to the main looper adds 10 to the
     * ratio and reports the city, so a download ends after ten steps, unlike the SDK, which
     * downloads the city's offline map.
     */
    private void step(MKOLUpdateElement e) {
        e.ratio = Math.min(100, e.ratio + STEP);
        if (e.ratio == 100) {
            e.status = FINISHED;
        }
        if (listener != null) {
            listener.onGetOfflineMapState(0, e.cityID);
        }
        if (e.ratio < 100) {
            main.post(() -> step(e));
        }
    }

    private static List<MKOLSearchRecord> load() {
        List<MKOLSearchRecord> cities = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MKOfflineMap.class.getResourceAsStream("cities.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.isEmpty()) {
                    continue;
                }
                String[] f = line.split(",");
                MKOLSearchRecord r = new MKOLSearchRecord();
                r.cityID = Integer.parseInt(f[0]);
                r.cityType = Integer.parseInt(f[1]);
                r.size = Integer.parseInt(f[2]);
                r.cityName = f[3];
                cities.add(r);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return cities;
    }
}
