/*
 * Holds one school's contact-book settings (ids, three status-data strings and a map of column
 * definitions) together with the fixed option lists for the contact-book form fields. Every option
 * getter builds its array from a literal on each call. The entries returned by
 * getTodayActivitiesOptions are the keys that getTodayActLv2LabelAndOptions accepts, turning one
 * chosen activity into a second-level label and its option list.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.HashMap;

public class EBabyContactBookConfig {
    public int config_id;

    public int school_id;

    /**
     * The three status-data fields are kept as raw strings; nothing in this class parses or checks
     * them.
     */
    public String schoolStatusData;

    public String parentStatusData;

    public String learnStatusData;

    /**
     * Column definitions keyed by string; no method in this class reads or fills this map, so it
     * holds whatever the code that builds the object puts in it.
     */
    public HashMap<String, EBabyContactBookColumn> col_key;

    /**
     * Each call returns a new array, so a caller can change its copy without affecting later calls
     * or other callers.
     */
    public String[] getTempModeOptions(){
        return new String[]{"額溫","耳溫"};
    };

    public String[] getDefecationStatusOptions(){
        return new String[]{"正常","硬","稀","其他"};
    };

    public String[] getDefecationColorOptions(){
        return new String[]{"正常","偏綠","偏黑","其他"};
    };

    public String[] getPeeStatusOptions(){
        return new String[]{"正常","其他"};
    };

    public String[] getPooStatusOptions(){
        return new String[]{"正常","其他"};
    };

    public String[] getRedButtockOptions(){
        return new String[]{"無","有"};
    };

    public String[] getRedButtockSymptomOptions(){
        return new String[]{"紅","破皮","疹子","其他"};
    };

    public String[] getShowerOptions(){
        return new String[]{"無","有"};
    };

    public String[] getMoodStatusOptions(){
        return new String[]{"愉悅","穩定","生氣","哭鬧","反抗","緊張焦慮","其他"};
    };

    public String[] getBodyStatusOptions(){
        return new String[]{"精力旺盛","精神佳","普通","無精打采","其他"};
    };

    public String[] getUnWellOptions(){
        return new String[]{"無","嘔吐","感冒","咳嗽","流鼻涕","腹瀉","紅斑疹","皮膚過敏","發燒","其他"};
    };

    public String[] getUnWellPartOptions(){
        return new String[]{"臉","脖子","身體","下肢","上肢"};
    };

    public String[] getSymptomOptions(){
        return new String[]{"紅","腫","瘀青","破皮","流血","其他"};
    };

    public String[] getHandleOptions(){
        return new String[]{"冰敷","傷口消毒","其他"};
    };

    public String[] getKissFeedMedOptions(){
        return new String[]{"無","有(請查看托藥單)"};
    };

    public String[] getKissBringItemOptions(){
        return new String[]{"無","寢具","奶瓶","牙刷/漱口杯","其他"};
    };

    public String[] getKissSupplementOptions(){
        return new String[]{"無","尿布","衛生紙","濕紙巾","衣服","褲子","紗布巾","圍兜","牙刷","美術衣","奶粉","米麥精","米餅","乳液","尿布疹膏","其他"};
    };

    public String[] getKissMilkStockOptions(){
        return new String[]{"不需補充","需補充"};
    };

    public String[] getKissMealOptions(){
        return new String[]{"同菜單","其他"};
    };

    public String[] getKissDiaperOptions(){
        return new String[]{"小便","大便","如廁練習"};
    };

    public String[] getTodayActivitiesOptions(){
        return new String[]{"3Q動態","益智操作","語文區","藝術區","積木區","音樂律動","戶外探索","自由探索","玩具分享"};
    };

    /**
     * Always returns a map with exactly one entry: the second-level label as key and its options
     * as value. For example, passing the first entry of getTodayActivitiesOptions gives a map
     * whose value has seven elements. Every matched case ends its array with the same final entry.
     * A null argument makes the string switch throw a NullPointerException before any map entry is
     * added.
     */
    public HashMap<String,String[]> getTodayActLv2LabelAndOptions(String todayAct){
        HashMap<String,String[]> map = new HashMap<>();

        String label = "";
        String[] stringArray = new String[]{};

        // Case labels must match the getTodayActivitiesOptions strings exactly. An unmatched value
        // leaves the empty initial label and empty array in place.
        switch (todayAct){
            case "3Q動態" :
                label = "感覺能力處理";
                stringArray = new String[]{"觸覺整合能力","球類操作能力","肌力/耐力","前庭平衡能力","本體感覺能力","肌肉力量","其他"};
                break;
            case "益智操作" :
                label = "精細動作訓練";
                stringArray = new String[]{"視覺區辨能力","視覺記憶力","視覺空間關係","視覺順序記憶力","手部肌耐力","視覺邏輯推理","其他"};
                break;
            case "語文區" :
                label = "聽覺能力";
                stringArray = new String[]{"聽覺處理能力","語言理解能力","口語表達能力","構音清晰度","聽覺記憶力","語言組織能力","其他"};
                break;
            case "藝術區" :
                label = "視知覺";
                stringArray = new String[]{"掌指協調","書寫/畫圖技巧","握筆姿勢能力","創造能力","學習態度與動機","主動性","其他"};
                break;
            case "積木區" :
                label = "空間訓練";
                stringArray = new String[]{"視覺形狀恆常","視覺背景空間","視覺閉鎖","其他"};
                break;
            case "音樂律動" :
                label = "大動作訓練";
                stringArray = new String[]{"靜態姿勢能力","動作姿勢能力","動作敏捷度","動作計畫協調能力","其他"};
                break;
            case "戶外探索" :
                label = "品格培育能力";
                stringArray = new String[]{"團體合作","自信心","同理心及耐心","責任感","解決問題能力","其他"};
                break;
            case "自由探索" :
                label = "區角探索";
                stringArray = new String[]{"扮演區","語文區","積木區","益智區","藝術創作","其他"};
                break;
            case "玩具分享" :
                label = "語言能力與人際";
                stringArray = new String[]{"同儕互動","口語表達能力","積極分享","其他"};
                break;
        }

        // Because the key changes with the activity, a caller finds the label by reading the map's
        // only key.
        map.put(label,stringArray);
        return map;
    };

    public String[] getOverallPerformanceOptions(){
        return new String[]{"棒極了","很棒","進步中"};
    };

    public String[] getKissParticipateOptions(){
        return new String[]{"樂於參與","專心投入","不想參與","其他"};
    };

    /**
     * Shares its first, second and last entries with getKissParticipateOptions and differs only in
     * the third.
     */
    public String[] getEBabyParticipateOptions(){
        return new String[]{"樂於參與","專心投入","需要老師引導","其他"};
    };

    public String[] getKissActivityPlanningOptions(){
        return new String[]{"體能活動","塗鴉","捏麵團","操作教/玩具","聽音樂","閱讀繪本","認知學習","生活自理","如廁練習","其他"};
    };

    public String[] getKissPostedTodayOptions(){
        return new String[]{"無","通知單","教養資訊分享FB/紙本","其他"};
    };

    public String[] getMealAtHomeOptions(){
        return new String[]{"正常","量多","量少"};
    };

    public String[] getFeedMedOptions(){
        return new String[]{"不需要","需要(請務必填寫托藥單)"};
    };

    public String[] getVaccinationOptions(){
        return new String[]{"沒有","有"};
    };


}
