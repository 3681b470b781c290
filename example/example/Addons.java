// The example's `ao` action: sets the values of the optional add-ons' stand-ins (installed with the example's arguments).
//   ao risk SLGT | ao winter LOW | ao peak <daytime>
//   ao storm <id> state=PEAK currentCycle=2 ...   (public fields of the storm's cycle tracker)
package example;

import dev.cynotro.ao.cycling.StormCycleManager;
import dev.cynotro.ao.cycling.StormCycleTracker;
import dev.cynotro.ao.outlook.OutlookManager;
import dev.cynotro.ao.sounding.ServerSoundingManager;

import java.lang.reflect.Field;

final class Addons {
    private Addons() {
    }

    static void set(String[] a) {
        switch (a[1]) {
            case "risk" -> OutlookManager.day1 = OutlookManager.SevereRisk.valueOf(a[2]);
            case "winter" -> OutlookManager.winterDay1 = OutlookManager.WinterRisk.valueOf(a[2]);
            case "peak" -> ServerSoundingManager.peakDayTime = Long.parseLong(a[2]);
            case "storm" -> {
                StormCycleTracker t = StormCycleManager.TRACKERS.computeIfAbsent(Long.parseLong(a[2]), id -> new StormCycleTracker());
                for (int i = 3; i < a.length; i++) {
                    String[] kv = a[i].split("=");
                    try {
                        Field f = StormCycleTracker.class.getField(kv[0]);
                        Class<?> type = f.getType();
                        f.set(t, type == int.class ? Integer.valueOf(kv[1]) : type == boolean.class ? Boolean.valueOf(kv[1])
                                : Enum.valueOf(type.asSubclass(Enum.class), kv[1]));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("unknown tracker field: " + kv[0], e);
                    }
                }
            }
            default -> throw new IllegalArgumentException("unknown ao action: " + a[1]);
        }
    }
}
