/*
 * Holds one check-in round's global and per-user values from a server response and computes when
 * the round resets. parse fills the "world" fields, derives timeOffset, then fills the "mine"
 * fields. Both reset getters subtract timeOffset from the device clock, and use sendMtnTime when
 * it is nonzero, otherwise 22:00:00.000 of the current day in the default time zone.
 */
package com.melmerel.android.logic.bean;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class ActiveBean extends JsonParser
{

    /**
     * 获取下次重置时间 .
     */
    public long getNextResetTime()
    {

        Calendar c = new GregorianCalendar();

        boolean tomorrow = false;
        // The candidate is sendMtnTime shifted by timeOffset; when sendMtnTime is 0 (never parsed,
        // or absent from the response), the candidate is today's 22:00.
        if (sendMtnTime != 0) {
            long sendTime = sendMtnTime - timeOffset;

            c.setTimeInMillis(sendTime);
        } else {
            c.setTimeInMillis(System.currentTimeMillis() - timeOffset);
            c.set(Calendar.HOUR_OF_DAY, 22);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }

        long lastSendTime = c.getTime().getTime();
        // A negative delay means the candidate is already past, and exactly one day is added,
        // once. Example: adjusted now 23:00 and candidate 22:00 today give a delay of minus one
        // hour, so the result is 22:00 tomorrow.
        long delay = lastSendTime - (System.currentTimeMillis() - timeOffset);
        if (delay < 0) {
            tomorrow = true;
        }

        if (tomorrow) {
            return lastSendTime + 1000 * 60 * 60 * 24;
        }
        return lastSendTime;
    }

    public long getResetTimeOfToday()
    {

        Calendar c = new GregorianCalendar();

        // Keeps the hour, minute, second and millisecond of the adjusted sendMtnTime but moves
        // them onto the date of the adjusted current time, so the result can lie earlier than now.
        if (sendMtnTime != 0) {
            long sendTime = sendMtnTime - timeOffset;

            c.setTimeInMillis(sendTime);

            Calendar c2 = new GregorianCalendar();

            c2.setTime(new Date(System.currentTimeMillis() - timeOffset));

            c.set(Calendar.YEAR, c2.get(Calendar.YEAR));
            c.set(Calendar.MONTH, c2.get(Calendar.MONTH));
            c.set(Calendar.DAY_OF_MONTH, c2.get(Calendar.DAY_OF_MONTH));
        } else {
            c.setTimeInMillis(System.currentTimeMillis() - timeOffset);
            c.set(Calendar.HOUR_OF_DAY, 22);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }

        long lastSendTime = c.getTime().getTime();
        return lastSendTime;
    }

    /** 全服预测AP数量 */
    public double totalAp;

    /** 打卡用户数 */
    public int totalUser;

    /** 结算放币时间 */
    public long sendMtnTime;

    /** 全服MTN数量累计 */
    public double totalMtn;

    /** 上一次打卡每AP对应的MTN数 */
    public double lastDayMtn;

    public double ap;

    public double mtnPrediction;

    /** 当前AP获取比例 */
    public float apRate;

    public double baseAp;

    /** 上一打卡排名 */
    public int lastMtnRank;

    public int mtnRank;

    public double lastMtn;

    /** 所有获取MTN总数 */
    public double mtnGetTotal;
    /** MTN余额 */
    public double balance;
    /** 今日AP目标（含等级加成） */
    public double targetAmount;

    public long serverTime = 0;

    /**
     * Device clock minus server clock in milliseconds; subtracting it from
     * System.currentTimeMillis() gives an estimate of server time.
     */
    public long timeOffset = 0;

    public ActiveBean parse(JSONObject result)
    {
        try {
            JSONObject world = result.optJSONObject("world");
            if (world != null) {
                this.totalAp = world.optDouble("totalap", 0);
                this.totalUser = world.optInt("totaluser");
                // sendmtntime and servertime arrive in seconds; a missing value gives 0, which
                // both reset getters treat as absent.
                this.sendMtnTime = world.optLong("sendmtntime") * 1000;// 秒=>毫秒
                this.totalMtn = world.optDouble("totalmtn", 0);
                this.lastDayMtn = world.optDouble("lastdaymtn", 0);
                this.serverTime = world.optLong("servertime", 0L) * 1000;

                // Example: a device clock 1000 ms ahead of the server gives timeOffset 1000. A
                // missing servertime resets the offset to 0 rather than keeping the previous one.
                if (this.serverTime != 0) {
                    this.timeOffset = System.currentTimeMillis() - this.serverTime;
                } else {
                    this.timeOffset = 0L;
                }
            }

            // Only ap and mtnPrediction are cleared before reading "mine"; when "mine" is absent,
            // the other per-user fields keep their earlier values.
            this.ap = 0;
            this.mtnPrediction = 0;
            JSONObject mine = result.optJSONObject("mine");
            if (mine != null) {
                this.ap = mine.optDouble("ap", 0);
                this.mtnPrediction = mine.optDouble("mtnprediction", 0);
                this.apRate = (float)mine.optDouble("aprate", 0);
                this.baseAp = mine.optDouble("baseap", 0);
                this.lastMtnRank = mine.optInt("lastmtnrank", 0);
                this.mtnRank = mine.optInt("mtnrank", 0);
                this.lastMtn = mine.optDouble("lastmtn", 0);
                this.mtnGetTotal = mine.optDouble("mtngettotal", 0);
                this.balance = mine.optDouble("balance", 0);
                this.targetAmount = mine.optDouble("targetamount", 0);
            }
        } catch (Exception e) {
        }

        return this;
    }

    @Override
    public JsonParser parse2(JSONObject json)
    {
        return parse(json);
    }

}
