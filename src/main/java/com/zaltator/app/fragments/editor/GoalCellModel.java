/*
 * Cell model for a daily goal of type step, calorie or distance. Its detailText is the goal value
 * followed directly by imperialUnit or goalUnit, depending on isImperial.
 */
package com.zaltator.app.fragments.editor;

import androidx.annotation.IntDef;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GoalCellModel extends UITableViewCellModel
{

    /**
     * Source retention keeps this a lint-time check on the ints passed as goalType; the values
     * stay plain ints at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GoalType.STEP, GoalType.CALORIE, GoalType.DISTANCE})
    public @interface GoalType
    {
        int STEP = 0;
        int CALORIE = 1;
        int DISTANCE = 2;
    }

    public @GoalType int goalType;
    public int goalValue;
    /**
     * Packed ring setting, read and rewritten through BHRingSet by GoalEditorFragment.
     */
    public byte goalRingSet;

    public String goalUnit;
    public String imperialUnit;
    public boolean isImperial;


    public GoalCellModel(@GoalType int aGoalType) {
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.goalType = aGoalType;
    }

    public void setGoalValue(int aGoalValue) {
        this.goalValue = aGoalValue;
        this.updateValueText();
    }
    /**
     * Produces the same text as updateValueText. Call it after changing isImperial, because
     * assigning the field alone leaves detailText stale. Example: 8000 with unit "kcal" gives
     * "8000kcal", with no space.
     */
    public void onImperialChanged(){
        if (isImperial) {
            this.detailText = String.format("%d%s", this.goalValue, imperialUnit);
        }else{
            this.detailText = String.format("%d%s", this.goalValue, goalUnit);
        }
    }

    public void updateValueText() {
        this.detailText = String.format("%d%s", this.goalValue, isImperial ? imperialUnit : goalUnit);
    }


}
