/*
 * Holds one profile entry read from a JSON object: a required title, an optional alias, an active
 * flag and a sorted set of distinct tags. The constructor fixes version 1, and kind 1 through
 * VersionedRecord, then fills the fields with load.
 */
package config;

import java.util.Set;
import java.util.TreeSet;

public class ProfileRecord extends VersionedRecord {
	public static String KEY_TITLE = "f",
			KEY_ALIAS = "n",
			KEY_ACTIVE = "o",
			KEY_TAGS = "p";
	public String alias, title;
	public boolean active;
	public Set<String> tags = new TreeSet<>();
	ProfileRecord(json.JsonObject2 json) {
		super(1);
		load(json);
	}
	public void load(json.JsonObject2 json) {
		title = json.getString(KEY_TITLE);
		alias = json.optString(KEY_ALIAS,null);
		// Any nonzero integer counts as active; an absent key reads as 0, so false.
		active = json.optInt(KEY_ACTIVE,0)!=0;
		json.JsonArray tagsRaw = json.optJsonArray(KEY_TAGS);
		// Entries are trimmed and blank ones dropped; the TreeSet sorts the rest and removes
		// duplicates, and tags from an earlier load stay in the set.
		if(tagsRaw != null) for(int i=0;i<tagsRaw.length();i++) {
			String tag = tagsRaw.optString(i,"").trim();
			if(!tag.isEmpty()) tags.add(tag);
		}
	}
	@Override
	public boolean equals(Object obj) {
		if(obj == null || getClass() != obj.getClass()) return false;
		ProfileRecord that = (ProfileRecord) obj;
		if(this.kind!=that.kind||this.version!=that.version) return false;
		if(this.alias==null ? that.alias!=null : !this.alias.equals(that.alias)) return false;
		if(this.title==null ? that.title!=null : !this.title.equals(that.title)) return false;
		return true;
	}
	@Override
	public int hashCode() {
		int result = version << kind + 24;
		int shift = (title!=null?title.hashCode():0) + 16;
		return result << shift + (alias!=null?alias.hashCode():0);
	}
}
