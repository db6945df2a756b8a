/*
 * Result of a relation check, which adds one relationSynched flag to BaseResult. The flag is false
 * until setRelationSynched(true) is called.
 */
package com.briterix.dtd.json;

public class RelationVerifyResult extends BaseResult {
    private static final long serialVersionUID = 5108464306850817685L;

    private boolean relationSynched;

    public boolean isRelationSynched() {
        return relationSynched;
    }

    public void setRelationSynched(boolean relationSynched) {
        this.relationSynched = relationSynched;
    }
    
}
