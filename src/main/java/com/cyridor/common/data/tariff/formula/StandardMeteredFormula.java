/*
 * Metered tariff built from staged distance rates, a waiting rate and a time rate. getFare and
 * getFareWithDiscreteBlocks price a trip directly from its totals. updateModel and
 * updateModelLegacy meter step by step instead: they buy a block of pulses on a QuanetroModel, add
 * its price to the model's fare (kept as a long times 1000), then use up pulses as distance and
 * time arrive, recursing when a step outruns the block. getPulseStages gives the stage lengths,
 * getStageWithTotalPulses finds the current stage, getRatioToAdd trims a block at a stage end, and
 * getCurrentTimeRatio converts time into pulses.
 */
package com.cyridor.common.data.tariff.formula;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.data.tariff.formula.components.TimeRate;
import com.cyridor.common.data.quanetro.QuanetroModel;

import java.util.ArrayList;

public class StandardMeteredFormula extends TariffFormula {
	public final static String JS_DISTANCERATES = "drates";
	@JsonProperty("trate")
	public TimeRate mTimeRate;

    /**
     * waiting rate
     */
    @JsonProperty("wrate")
	public TimeRate mWaitRate;

    /**
     * Distance covered by mInitialPrice; it forms pulse stage 0, ahead of every distance rate.
     */
    @JsonProperty("idistance")
	public float mInitialDistance = 0;

    @JsonProperty("itime")
	public float mInitialTime = 0;

    /**
     * drop
     */
    @JsonProperty("iprice")
	public float mInitialPrice = 0;

	/**
	 * minimum price for trip
	 */
    @JsonProperty("min_price")
    public float mMinimumPrice = 0;

    @JsonProperty("free_traffic")
    public float mFreeTraffic = 0;


    /**
     * Ordered distance tiers, each applying for its mForDistance after the previous ones; an
     * mForDistance of 0 leaves a tier uncapped.
     */
    @JsonProperty(JS_DISTANCERATES)
	public ArrayList<DistanceRate> mDistanceRates = new ArrayList<DistanceRate>();

	public StandardMeteredFormula() {
        super();
	}

    /**
     * Scalar fields are copied and each distance rate is duplicated through its own copy(), but
     * the wait and time rates are shared references, so the copy and the original see the same
     * rate objects.
     */
    @JsonIgnore
	public StandardMeteredFormula copy() {
		StandardMeteredFormula that = new StandardMeteredFormula();
		
		that.mInitialDistance = this.mInitialDistance;
		that.mInitialTime = this.mInitialTime;
		that.mInitialPrice = this.mInitialPrice;
		that.mMinimumPrice = this.mMinimumPrice;
		that.mFreeTraffic = this.mFreeTraffic;
        that.mWaitRate = this.mWaitRate;
        that.mTimeRate = this.mTimeRate;

		for (DistanceRate crate : this.mDistanceRates) {
			that.mDistanceRates.add(crate.copy());
		}		
		
		return that;
	}

    /**
     * Accounts for initial distance and time
     */
    @JsonIgnore
	public float getCurrentTimeRatio(double totalPulses) {
		// Returns pulses per time unit, which is how much distance one time unit is worth at the
		// current stage's prices; updateModel multiplies it by elapsed time.
		int stage = this.getStageWithTotalPulses(totalPulses);
		
		if (stage == 0) {
			        
			float uptime = mInitialTime;
			// Without an explicit mInitialTime, uptime becomes the waiting time that costs as much
			// as mInitialDistance at the first tier's price.
			if (uptime <= 0) {
	        	//unit time price for stage
	        	float waitingPerMeter = (mDistanceRates.get(0).mRate / mWaitRate.mRate);
	        	float utimeperm = mWaitRate.mPerTime * waitingPerMeter;
	        	
	        	uptime = mInitialDistance / (this.mDistanceRates.get(0).mPerDistance / utimeperm);
			}
			
			if (mInitialDistance == 0) {
				return 0;
			}
			
	        return (mInitialDistance / uptime);

		} else {
            TimeRate trate = this.mWaitRate;
            if ((trate.mRate == 0) || (trate.mPerTime == 0)) {
                return 0;
            }

            //unit time price for stage
            float waitingPerMeter = (this.mDistanceRates.get(stage - 1).mRate / this.mWaitRate.mRate);
            float utimeperm = this.mWaitRate.mPerTime * waitingPerMeter;
            
            // Example: tier 100 per 200 distance, waiting 50 per 60 time: 120 time units cost 100,
            // as much as 200 distance, so the result is 200/120 = 1.67.
            return (this.mDistanceRates.get(stage - 1).mPerDistance / utimeperm);
		}
		
	}

    /**
	 * Fare for the given distance and time, never below the minimum price
	 */
    @Override
	public float getFare(float current_distance, float current_time, float timeDiff) {

		float rate = mInitialPrice;
	
        // Distance and waiting time left after what mInitialPrice already covers.
        float usedDistance = current_distance - mInitialDistance;
        float usedTime = timeDiff - mInitialTime;

        // Share of the distance lying past the initial distance; the time rate is charged only on
        // this share of current_time, and on all of it at 0.01 distance or less.
        float totalVisibleDistance = 1;
        if (current_distance > 0.01F) {
            totalVisibleDistance = Math.max(usedDistance, 0) / current_distance;
        }

        // Tiers are used in order until distance runs out. Example: initial 1000, tiers 100 per
        // 200 for 2000 then 80 per 200 uncapped, distance 4000: 2000 costs 1000, the last 1000
        // costs 400.
        for (int i = 0; (i < this.mDistanceRates.size()) && (usedDistance > 0); ++i) {
			DistanceRate crate = this.mDistanceRates.get(i);
			
			float currentDistance = usedDistance;	
			
			//cap if needed...
			if (crate.mForDistance > 0) {
				currentDistance = Math.min(currentDistance, crate.mForDistance);
			}
			
			// A tier with mPerDistance 0 adds nothing but still uses up its share of distance.
			if (crate.mPerDistance != 0) {
				rate += crate.mRate * (currentDistance / crate.mPerDistance);
			}
			
			usedDistance -= currentDistance;
		}
		
		// getFare dereferences both mWaitRate and mTimeRate, so neither may be null.
		if (this.mWaitRate.mPerTime != 0) {
			rate += this.mWaitRate.mRate * (usedTime / this.mWaitRate.mPerTime);
		}
		
        // In the example, with 75% visible distance, current_time 600 and 10 per 60 time, this
        // adds 10*(450/60) = 75.
        if (mTimeRate.mPerTime != 0) {
            rate += mTimeRate.mRate * ((current_time * totalVisibleDistance) / mTimeRate.mPerTime);
        }

		if (this.mMinimumPrice > rate) {
			return this.mMinimumPrice;
		} else {
			return rate;
		}
	}

    /**
     * Same as getFare, but in doubles, and each tier bills whole blocks of mPerDistance.
     */
    public double getFareWithDiscreteBlocks(double current_distance, double current_time, double timeDiff) {

        double cents = mInitialPrice;

        double usedDistance = current_distance - mInitialDistance;
        double usedTime = timeDiff - mInitialTime;

        double totalVisibleDistance = 1;
        if (current_distance > 0.01) {
            totalVisibleDistance = Math.max(usedDistance, 0) / current_distance;
        }

        for (int i = 0; (i < this.mDistanceRates.size()) && (usedDistance > 0); ++i) {
            DistanceRate crate = this.mDistanceRates.get(i);

            double currentDistance = usedDistance;

            //cap if needed...
            if (crate.mForDistance > 0) {
                currentDistance = Math.min(currentDistance, crate.mForDistance);
            }

            if (crate.mPerDistance != 0) {

                float price = crate.mRate;

                // Adding 0.999 before truncating rounds up, except that fractions under 0.001 of a
                // block round down: 2.25 blocks bill 3, but 2.0005 bill 2.
                int bigVal = (int)((currentDistance / crate.mPerDistance) + 0.999);
                currentDistance = bigVal * crate.mPerDistance;
                cents += price * bigVal;
            }

            // All billed blocks are deducted, so rounding up can take distance from the next tier:
            // a 2000 cap at 300 per block bills 7 blocks, deducting 2100.
            usedDistance -= currentDistance;
        }

        if (this.mWaitRate.mPerTime != 0) {
            cents += this.mWaitRate.mRate * (usedTime / this.mWaitRate.mPerTime);
        }

        if (mTimeRate.mPerTime != 0) {
            cents += mTimeRate.mRate * ((current_time * totalVisibleDistance) / mTimeRate.mPerTime);
        }

        if (this.mMinimumPrice > cents) {
            return this.mMinimumPrice;
        } else {
            return cents;
        }
    }

    /**
     * Valid only with positive distance unless distance is free (no tiers, or a first tier with
     * mRate 0), and only with positive time unless the time rate is 0.
     */
    @Override
    public boolean isTripValid(float current_distance, float current_time) {
        return ((current_distance > 0) || (mDistanceRates.size() == 0) || (mDistanceRates.get(0).mRate == 0))
                && ((current_time > 0) || (mTimeRate.mRate == 0));
    }

    /**
     * Example: 30 per 60 time over 90 time units gives 45; 0 when the rate or the period is 0.
     */
    @JsonIgnore
    public float getPriceForTimeRatioWithTimeDiff(float timeDiff) {
        if ((mTimeRate.mRate == 0) || (mTimeRate.mPerTime == 0)) {
            return 0;
        }

        return timeDiff * (mTimeRate.mRate / mTimeRate.mPerTime);
    }

    /**
     * Index 0 is mInitialDistance and index i is the mForDistance of tier i-1, so stage numbers
     * index this list.
     */
    @JsonIgnore
    public ArrayList<Float> getPulseStages() {
        ArrayList<Float> pulse_stages = new ArrayList<>();
        pulse_stages.add(mInitialDistance);
        for (int i = 0; i < mDistanceRates.size(); ++i) {
            pulse_stages.add(mDistanceRates.get(i).mForDistance);
        }
        return pulse_stages;
    }

    @JsonIgnore
    public float getCurrentDistanceRatio(double totalPulses) {
        return 1;
    }

    /**
     * Fraction of a tier block to buy so the block ends at the stage boundary. Example: initial
     * 1000, 200 per block for 2000, total 2900: the stage ends at 3000, so (3000-2900)/200 = 0.5.
     * Open-ended stages, and those more than a block from their end, get 1.
     */
    @JsonIgnore
    public float getRatioToAdd(double totalPulses, int stage) {
        ArrayList<Float> pulse_stages = getPulseStages();
        float seek_stage = mDistanceRates.get(stage - 1).mPerDistance;
        float test = 0.00f;
        for (int i = 0; i <= stage; ++i) {
            test += pulse_stages.get(i);
        }
        if ((test < totalPulses + seek_stage) && (pulse_stages.get(stage) > 0.00f)) {
            return ((test - (float)totalPulses) / seek_stage);
        }
        return 1.00f;
    }

    /**
     * Stage 0 is the initial distance and stage i is tier i-1. A zero-length entry is open-ended
     * and is returned as soon as it is reached, so a zero mInitialDistance always gives stage 1.
     * Returns 0 once totalPulses is past every finite stage.
     */
    @JsonIgnore
    public int getStageWithTotalPulses(double totalPulses) {
        ArrayList<Float> pulse_stages = getPulseStages();

        float test = 0.00f;
        for (int i = 0; i < pulse_stages.size(); ++i) {
            float pulse_value = pulse_stages.get(i);
            if (pulse_value == 0.00f) {
                if (i == 0) {//only stage with 0 distance is at start...
                    return 1;
                } else {
                    return i;
                }
            }
            test += pulse_value;
            // A total that reaches a boundary or lies within 0.001 below it falls into the next
            // stage; with initial 1000, a total of 1000 is stage 1.
            if (test > totalPulses + 0.001) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The long cast truncates, so 12.5 thousandths adds 12.
     */
    public void updateFareTimeRateWithTime(QuanetroModel model, float elapsedTime) {
        float fare_increase = getPriceForTimeRatioWithTimeDiff(elapsedTime);
        model.setFare(model.getFareTimesThousand() + (long)(fare_increase * 1000.0F));
    }

    /**
     * When no purchased pulses remain, this buys and charges the next block, then consumes the
     * larger of dd and time converted to pulses.
     */
    public void updateModel(QuanetroModel model, double dd, double dt) {
        double dis = dd;
        double time = dt;
        double heuristic = 0.00;

        if (model.getCurrentPurchasePulses() == 0.00) {
            // With no initial distance, stage 0 is never chosen, so the initial price is charged
            // here on the first block.
            if ((model.getTotalPulses() == 0.00) && (mInitialDistance == 0.00)) {
                model.setFare(model.getFareTimesThousand() + (long)(mInitialPrice * 1000.0));
            }
            int stage = getStageWithTotalPulses(model.getTotalPulses());
            if (stage == 0) {
                //initial distance..
                model.setCurrentPurchasePulses(mInitialDistance);
                model.setFare(model.getFareTimesThousand() + (long)(mInitialPrice * 1000.0));
            } else {
                // Later stages buy one tier block, trimmed at the stage end, and charge the same
                // fraction of the tier rate.
                double purchase_ratio = getRatioToAdd(model.getTotalPulses(), stage);
                model.setCurrentPurchasePulses(purchase_ratio * mDistanceRates.get(stage - 1).mPerDistance);
                long fare = model.getFareTimesThousand() + (long)(mDistanceRates.get(stage - 1).mRate * purchase_ratio * 1000.0);
                model.setFare(fare);
            }
        }
        double time_heuristic = getCurrentTimeRatio(model.getTotalPulses()) * time;
        double dis_heuristic = getCurrentDistanceRatio(model.getTotalPulses()) * dis;
        heuristic = Math.max(time_heuristic, dis_heuristic);
        // Moving state is set only when a waiting rate applies: standing still when time outweighs
        // distance.
        if ((mWaitRate != null) && (mWaitRate.mRate > 0)) {
            if (time_heuristic > dis_heuristic) {
                model.setMovingState(QuanetroModel.MovingState.STANDING_STILL);
            } else {
                model.setMovingState(QuanetroModel.MovingState.MOVING);
            }
        }
        // The rest of the block is consumed and the unconsumed share of the step is metered again.
        // Example: with 50 pulses left and a step worth 120, the call recurses on 70/120 of dd and
        // dt.
        if (heuristic > model.getCurrentPurchasePulses()) {
            double heu_diff = Math.abs(model.getCurrentPurchasePulses() - heuristic);
            model.setTotalPulses(model.getTotalPulses() + model.getCurrentPurchasePulses());
            model.setCurrentPurchasePulses(0);
            double ratio = heu_diff / heuristic;
            updateModel(model, ratio * dis, ratio * time);
        } else {
            model.setTotalPulses(model.getTotalPulses() + heuristic);
            model.setCurrentPurchasePulses(model.getCurrentPurchasePulses() - heuristic);
        }
    }

    /**
     * The time-rate price for dt is charged once per step, before pulses are bought; moving state
     * is not changed here.
     */
    public void updateModelLegacy(QuanetroModel model, float dd, float dt) {
        float fare_increase = getPriceForTimeRatioWithTimeDiff(dt);
        model.setFare(model.getFareTimesThousand() + (long)(fare_increase * 1000.0F));

        if (model.getCurrentPurchasePulses() == 0.00) {
            if ((model.getTotalPulses() == 0.00) && (mInitialDistance == 0.00)) {
                model.setFare(model.getFareTimesThousand() + (long)(mInitialPrice * 1000.0));
            }
            int stage = getStageWithTotalPulses(model.getTotalPulses());
            if (stage == 0) {
                //initial distance..
                model.setCurrentPurchasePulses(mInitialDistance);
                model.setFare(model.getFareTimesThousand() + (long)(mInitialPrice * 1000.0F));
            } else {
                float purchase_ratio = getRatioToAdd(model.getTotalPulses(), stage);
                model.setCurrentPurchasePulses(purchase_ratio * mDistanceRates.get(stage - 1).mPerDistance);
                model.setFare(model.getFareTimesThousand() + (long)(mDistanceRates.get(stage - 1).mRate * purchase_ratio * 1000.0));
            }
        }
        // Uses the same consumption rule as updateModel, in floats.
        float heuristic = Math.max(getCurrentTimeRatio(model.getTotalPulses()) * dt,
                getCurrentDistanceRatio(model.getTotalPulses()) * dd);
        if (heuristic > model.getCurrentPurchasePulses()) {
            float heu_diff = (float)Math.abs(model.getCurrentPurchasePulses() - heuristic);
            model.setTotalPulses(model.getTotalPulses() + model.getCurrentPurchasePulses());
            model.setCurrentPurchasePulses(0);
            float ratio = heu_diff / heuristic;
            // The recursive call charges the time price for its share of dt, which this call
            // already charged, so that share is taken back here.
            model.setFare(model.getFareTimesThousand() - (long)(getPriceForTimeRatioWithTimeDiff(ratio * dt) * 1000.0F));
            updateModelLegacy(model, ratio * dd, ratio * dt);
        } else {
            model.setTotalPulses(model.getTotalPulses() + heuristic);
            model.setCurrentPurchasePulses(model.getCurrentPurchasePulses() - heuristic);
        }
    }
}
