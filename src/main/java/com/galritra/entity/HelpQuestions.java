/*
 * Collects HelpQuestion objects into a map keyed by each question's code, built either from a JSON
 * array string or from a list.
 */
package com.galritra.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HelpQuestions implements Serializable {
    /**
     * A later question with the same code replaces the earlier one.
     */
    public Map<Integer, HelpQuestion> questionMap = new HashMap<Integer, HelpQuestion>();

    /**
     * Each array element is turned back into a string for HelpQuestion to parse; on malformed JSON
     * the entries added so far remain, possibly none.
     */
    public HelpQuestions(String JsonString) {
        try {

            JSONArray arr = new JSONArray(JsonString);
            for (int i = 0; i < arr.length(); i++) {
                HelpQuestion ques = new HelpQuestion(arr.get(i).toString());
                questionMap.put(ques.code, ques);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public HelpQuestions(List<HelpQuestion> ql){
        for(HelpQuestion que : ql){
            questionMap.put(que.code, que);
        }
    }
}
