/*
 * Maps a rating test reply whose data holds an int scoreResult and a list of Work entries under
 * errorScore.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import net.evretro.pandapaint.model.result.work.Work;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RatingTestWorkResult extends ResultBase {

    private RatingTestWorkErrorBean data;

    public RatingTestWorkErrorBean getData() {
        return data;
    }

    public void setData(RatingTestWorkErrorBean data) {
        this.data = data;
    }

    /**
     * Declared without static, so creating an instance needs an enclosing RatingTestWorkResult
     * object, unlike the static nested item classes in the other results.
     */
    public class RatingTestWorkErrorBean {

        /**
         * Holds Work objects from the work package, and is null when the key is absent.
         */
        private List<Work> errorScore;
        /**
         * Reads 0 when the reply omits scoreResult.
         */
        private int scoreResult;

        public List<Work> getErrorScore() {
            return errorScore;
        }

        public int getScoreResult() {
            return scoreResult;
        }

        public void setErrorScore(List<Work> errorScore) {
            this.errorScore = errorScore;
        }

        public void setScoreResult(int scoreResult) {
            this.scoreResult = scoreResult;
        }

    }
}
