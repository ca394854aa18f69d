/*
 * Bundles what pricing draws on: tariffs, extras templates, a schedule stack, legal info and an
 * amount_unit; every object field starts non-null on a new instance.
 */
package com.cyridor.common.data.tariff;

import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.common.data.payment.receipt.TransactionLegal;
import com.cyridor.common.data.schedule.ScheduleStack;

import java.util.ArrayList;

public class TariffOptions {
    public ArrayList<Tariff> tariffs = new ArrayList<>();
    public ArrayList<ExtrasTemplate> extras = new ArrayList<>();

    public ScheduleStack schedules = new ScheduleStack();
    public TransactionLegal legal = new TransactionLegal();
    public long amount_unit;
}
