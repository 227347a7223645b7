package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pribelio.common.protocol.ProtocolEntityArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Part of the backend stand-in: going online and offline, and the phone-appointment schedule.
 * The quick (即时/急诊) service: open for a duration (72), close (74), its remaining time (73), the
 * receipt of a passive offline (96). The phone service: open (156), close (157); 101 (Consults)
 * reports it. The schedule: read (99), change slots (30).
 *
 * Store, in the account: quick_service and tel_service (see Consults.java) also hold
 * online_deadline, the time in ms when the service goes offline (0: offline; absent: the stored
 * rest counts from the first time it is asked). online_duration (quick) and remain_duration (tel)
 * are the seconds left, total_duration the length chosen, tel_service's server_status 1 online and
 * 2 offline, quick_service's offline_type a passive offline (1 timeout, 2 and 3 a poor network)
 * that 96 acknowledges. appoint_schedule {buffer_time (s), unit_duration (s), week: [{week_day
 * (0 Sunday .. 6), time "HH:mm"}]} holds the doctor's weekly 30-minute slots; 99 lays them on the
 * coming seven days, with the booked ones (tel_records in the reservation_list, start_time in ms,
 * estimated_duration in s) as reserved_list. The doctor's server_permission: 1 quick, 4 phone.
 */
class Online {
    static final int ERR_NO_PERMISSION = 1201;
    static final int ERR_BAD_VALUE = 1202;
    private static final long SLOT = 1800000L;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(72, call -> {
            JsonObject account = server.account(call);
            long duration = call.request.getLong("online_duration");
            synchronized (store) {
                open(account, "quick_service", "online_duration", 1, "即时咨询", duration);
            }
            call.reply.putLong("online_duration", duration);
        });

        server.on(156, call -> {
            JsonObject account = server.account(call);
            long duration = call.request.getLong("total_duration");
            synchronized (store) {
                open(account, "tel_service", "remain_duration", 4, "电话咨询", duration).addProperty("server_status", 1);
            }
            call.reply.putString("ret_msg", "电话咨询已上线");
        });

        server.on(74, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                close(service(account, "quick_service"), "online_duration");
                JsonArray queue = account.getAsJsonArray("quick_queue");
                call.reply.putInt("wait_cnt", queue == null ? 0 : queue.size());
            }
            call.reply.putInt("online_state", 0);
            call.reply.putString("warning_msg", "");
        });

        server.on(157, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                close(service(account, "tel_service"), "remain_duration").addProperty("server_status", 2);
            }
            call.reply.putString("ret_msg", "电话咨询已下线");
        });

        server.on(73, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                refresh(account);
                JsonObject quick = service(account, "quick_service");
                call.reply.putLong("online_duration", quick.has("online_duration") ? quick.get("online_duration").getAsLong() : 0);
                call.reply.putLong("total_duration", quick.has("total_duration") ? quick.get("total_duration").getAsLong() : 0);
            }
        });

        server.on(96, call -> {
            JsonObject account = server.account(call);
            int type = call.request.getInt("offline_type");
            if (type < 1 || type > 3) {
                throw new BackendStub.Failure(ERR_BAD_VALUE, "下线类型错误");
            }
            synchronized (store) {
                close(service(account, "quick_service"), "online_duration").addProperty("offline_type", 0);
            }
            call.reply.putString("ret_msg", "已确认");
        });

        server.on(99, call -> {
            JsonObject account = server.account(call);
            long now = System.currentTimeMillis();
            JsonObject fields = new JsonObject();
            synchronized (store) {
                JsonObject schedule = schedule(account);
                JsonArray set = new JsonArray();
                Calendar day = Calendar.getInstance();
                for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1)) {
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
                    for (JsonElement e : schedule.getAsJsonArray("week")) {
                        JsonObject slot = e.getAsJsonObject();
                        if (slot.get("week_day").getAsInt() == day.get(Calendar.DAY_OF_WEEK) - 1) {
                            long start = parse(date + " " + slot.get("time").getAsString() + ":00");
                            set.add(slot(start, start + SLOT));
                        }
                    }
                }
                JsonArray reserved = new JsonArray();
                JsonArray calls = account.getAsJsonArray("tel_records");
                for (JsonElement e : calls == null ? new JsonArray() : calls) {
                    JsonObject record = e.getAsJsonObject();
                    if ("reservation_list".equals(record.get("service_list").getAsString())) {
                        long start = record.get("start_time").getAsLong();
                        long length = record.has("estimated_duration") ? record.get("estimated_duration").getAsLong() * 1000 : SLOT;
                        reserved.add(slot(start, start + length));
                    }
                }
                fields.addProperty("current_time", now);
                fields.add("unit_duration", schedule.get("unit_duration"));
                fields.add("buffer_time", schedule.get("buffer_time"));
                fields.add("has_set_list", set);
                fields.add("reserved_list", reserved);
            }
            BackendStub.put(call.reply, fields);
        });

        server.on(30, call -> {
            JsonObject account = server.account(call);
            ProtocolEntityArray changes = call.request.getEntityArray("has_set_list");
            synchronized (store) {
                JsonArray week = schedule(account).getAsJsonArray("week");
                for (int i = 0; i < changes.length(); i++) {
                    int operation = changes.get(i).getInt("operation");
                    String start = changes.get(i).getString("start_time");
                    if (start == null || start.length() != 19 || (operation != 1 && operation != 2)) {
                        throw new BackendStub.Failure(ERR_BAD_VALUE, "预约时间不对");
                    }
                    Calendar time = Calendar.getInstance();
                    time.setTimeInMillis(parse(start));
                    JsonObject slot = new JsonObject();
                    slot.addProperty("week_day", time.get(Calendar.DAY_OF_WEEK) - 1);
                    slot.addProperty("time", start.substring(11, 16));
                    week.remove(slot);
                    if (operation == 1) {
                        week.add(slot);
                    }
                }
            }
            // the app reads its result under the empty key
            call.reply.putString("", "保存成功");
        });
    }

    /**
     * Brings both services' seconds left up to now: a passed deadline leaves the service offline.
     * The sync's 91 and 101 call it before they answer.
     */
    static void refresh(JsonObject account) {
        long now = System.currentTimeMillis();
        String[][] services = {{"quick_service", "online_duration"}, {"tel_service", "remain_duration"}};
        for (String[] name : services) {
            JsonObject service = service(account, name[0]);
            long left = service.has(name[1]) ? service.get(name[1]).getAsLong() : 0;
            if (!service.has("online_deadline")) {
                service.addProperty("online_deadline", left > 0 ? now + left * 1000 : 0);
            }
            long deadline = service.get("online_deadline").getAsLong();
            if (deadline <= now) {
                close(service, name[1]);
                if (name[0].equals("tel_service")) {
                    service.addProperty("server_status", 2);
                }
            } else {
                service.addProperty(name[1], (deadline - now + 999) / 1000);
            }
        }
    }

    private static JsonObject service(JsonObject account, String name) {
        if (!account.has(name)) {
            account.add(name, new JsonObject());
        }
        return account.getAsJsonObject(name);
    }

    /** Checks the doctor's permission bit and the duration, and sets the service's deadline. */
    private static JsonObject open(JsonObject account, String name, String left, int permission, String what,
            long duration) throws BackendStub.Failure {
        if ((account.getAsJsonObject("doctor").get("server_permission").getAsInt() & permission) == 0) {
            throw new BackendStub.Failure(ERR_NO_PERMISSION, "您没有开通" + what + "服务");
        }
        if (duration <= 0) {
            throw new BackendStub.Failure(ERR_BAD_VALUE, "请选择在线时长");
        }
        JsonObject service = service(account, name);
        service.addProperty("online_deadline", System.currentTimeMillis() + duration * 1000);
        service.addProperty(left, duration);
        service.addProperty("total_duration", duration);
        return service;
    }

    static JsonObject close(JsonObject service, String left) {
        service.addProperty("online_deadline", 0);
        service.addProperty(left, 0);
        service.addProperty("total_duration", 0);
        return service;
    }

    private static JsonObject schedule(JsonObject account) {
        JsonObject schedule = service(account, "appoint_schedule");
        if (!schedule.has("week")) {
            schedule.add("week", new JsonArray());
            schedule.addProperty("unit_duration", SLOT / 1000);
            schedule.addProperty("buffer_time", 3600);
        }
        return schedule;
    }

    private static JsonObject slot(long start, long end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject slot = new JsonObject();
        slot.addProperty("start_time", format.format(new Date(start)));
        slot.addProperty("end_time", format.format(new Date(end)));
        slot.addProperty("server_type", 1);
        slot.addProperty("operation", 0);
        return slot;
    }

    private static long parse(String time) throws BackendStub.Failure {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new BackendStub.Failure(ERR_BAD_VALUE, "预约时间不对");
        }
    }
}
