/*
 * Holds an in-memory pinyin index of contact names and searches it. putContact splits each name
 * into non-whitespace characters, giving each one its set of readings plus a T9 copy of those
 * readings, and keeps the first reading of each joined as the contact's full pinyin. search tries
 * each starting character and asks match, a memoized recursion, how many consecutive characters
 * the input can cover by prefixes of their readings; the results are nested in TreeMaps by start,
 * length, unmatched count and pinyin. serachForFuzzy instead checks whether the input is an
 * in-order subsequence of the full pinyin. The static mHaveNewInput flag lets both searches stop
 * early, and mPersistInterrupted lets PersistWorker stop early.
 */
package com.bririvia.bohaojingling.contactssearch.conversion;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联系人姓名的拼音索引（单例）。每个联系人的姓名按非空白字符拆成单元，每个单元带全部读音：
 * 汉字为拼音（多音字全部收录），字母和数字为其本身。输入从某个单元开始，依次匹配每个单元读音的
 * 任意前缀（首字母、全拼或半拼），直到输入用完。字母输入比较字母，数字输入比较 T9 键码。
 * 索引由 PersistWorker 按通讯录填充。
 */
public class PinyinSearch {
	/**
	 * Singleton; getInstance ignores its context argument.
	 */
	private static PinyinSearch sInstance;

	/** 有新的按键输入时为 true，正在进行的搜索据此提前返回。 */
	public static volatile boolean mHaveNewInput = false;

	/** 本次搜索中每个联系人的高亮位置，由搜索引擎填写，列表读取。 */
	public Map<Long, HighLightFormat> mContactIdPosition = new ConcurrentHashMap<Long, HighLightFormat>();

	/** 摇一摇收到、尚未处理的名片 */
	public Map<String, SimpleContact> mBusinessCardGlobal;
	public Map<String, JSONObject> mReciveCard;
	/**
	 * Returned live by getBusinessCardId, so callers change this list directly.
	 */
	private ArrayList<String> mBusinessCardId = new ArrayList<String>();

	/**
	 * Contact id to node. As a ConcurrentHashMap, it can be iterated by search without
	 * ConcurrentModificationException while PersistWorker puts or removes entries.
	 */
	private final Map<Long, ContactInfoNode> mContactInfo = new ConcurrentHashMap<Long, ContactInfoNode>();
	/**
	 * Read by PersistWorker on every contact row; once set, it stays set until
	 * setPersistInterrupted(false) is called.
	 */
	private volatile boolean mPersistInterrupted = false;
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public static class HighLightFormat {
		/** 匹配起点：姓名中第几个非空白字符 */
		public int rankLevel;
		/** 匹配的非空白字符个数 */
		public int matchnameLength;
	}

	/**
	 * rankLevel is the index of the starting character and matchnameLength is the number of
	 * characters the input covered.
	 */
	public static class SearchResult {
		public long contactId;
		public int rankLevel;
		public int matchnameLength;
	}

	public static class ContactInfoNode {
		/** 联系次数 */
		public int contactedNumber;
		/**
		 * Compared by PersistWorker with the current display name to decide whether the node must
		 * be rebuilt.
		 */
		String name;
		boolean hasPhone;
		/** 每个非空白字符的读音（字母） */
		String[][] units;
		/** 同上，转成 T9 键码 */
		String[][] t9Units;
		/** 取每个字第一个读音连成的全拼，用于排序和模糊搜索 */
		String pinyin;
	}

	/** 持久化的联系人信息，由 PreferenceUtil.savePerson 存成 Addressbook.Person */
	public static class ContactInPersist implements Serializable {
		private static final long serialVersionUID = 1L;
		public String fuzzyString;
		public ArrayList<String> phoneNumber;
		public ArrayList<String> phoneNumberArea;
		public String organization;
		public HashSet<Long> groupIdSet;
		public String email;
		public String fullName;
		public long photoId;
		public long rawId;
		public long version;
	}

	/**
	 * Readings come out lowercase and without tones, with ü written as v, e.g. 绿 gives "lv".
	 */
	private PinyinSearch() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized PinyinSearch getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PinyinSearch();
		}
		return sInstance;
	}

	public static void setHaveNewInput(boolean haveNewInput) {
		mHaveNewInput = haveNewInput;
	}

	public Map<Long, ContactInfoNode> getContactInfo() {
		return mContactInfo;
	}

	public ArrayList<String> getBusinessCardId() {
		return mBusinessCardId;
	}

	/**
	 * Setting true makes a running getChangesList return at its next contact row.
	 */
	public void setPersistInterrupted(boolean interrupted) {
		mPersistInterrupted = interrupted;
	}

	boolean isPersistInterrupted() {
		return mPersistInterrupted;
	}

	/** 联系人被删除后，从索引中去掉 */
	public void delPinyinDict(String name, long contactId) {
		mContactInfo.remove(contactId);
		mContactIdPosition.remove(contactId);
	}

	/**
	 * 加入或更新一个联系人，返回其全拼（作为 fuzzyString 持久化）。
	 */
	String putContact(long contactId, String name, boolean hasPhone, int contactedNumber) {
		// Builds a new node and replaces any previous one for this id; nothing from the old node
		// is kept.
		ContactInfoNode node = new ContactInfoNode();
		node.contactedNumber = contactedNumber;
		node.name = name;
		node.hasPhone = hasPhone;
		ArrayList<String[]> units = new ArrayList<String[]>();
		StringBuilder pinyin = new StringBuilder();
		// A null name leaves units empty and pinyin "", so search never matches the contact.
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (Character.isWhitespace(c)) {
					continue;
				}
				// first is true only for the first non-whitespace character, so surname readings
				// apply to that character alone.
				String[] readings = getReadings(c, units.isEmpty());
				units.add(readings);
				// Only the first, preferred reading goes into the full pinyin, e.g. "李 明" gives
				// units [li], [ming] and pinyin "liming".
				pinyin.append(readings[0]);
			}
		}
		node.units = units.toArray(new String[units.size()][]);
		node.t9Units = new String[node.units.length][];
		for (int i = 0; i < node.units.length; i++) {
			node.t9Units[i] = new String[node.units[i].length];
			for (int j = 0; j < node.units[i].length; j++) {
				// Each reading gets its own T9 form at the same index, so t9Units mirrors units
				// exactly.
				node.t9Units[i][j] = toT9(node.units[i][j]);
			}
		}
		node.pinyin = pinyin.toString();
		mContactInfo.put(contactId, node);
		return node.pinyin;
	}

	/**
	 * 一个字符的全部读音。HanziUtil 里列出的字，把指定首字母的读音排在最前：mutableErr 对所有位置，
	 * mutableHZ（姓氏读音）只对姓名的第一个字。
	 */
	private String[] getReadings(char c, boolean first) {
		// Any exception from pinyin4j is treated as having no readings.
		String[] readings = null;
		try {
			readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
		} catch (Exception e) {
			readings = null;
		}
		// Characters without Han readings, such as letters and digits, become a single unit of
		// themselves lowercased: 'A' gives "a" and '7' gives "7".
		if (readings == null || readings.length == 0) {
			return new String[] {String.valueOf(Character.toLowerCase(c))};
		}
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		int idx = HanziUtil.mutableErr.indexOf(c);
		// A prefer value of 0 means no preferred initial, so no reading is moved to the front.
		char prefer = idx >= 0 ? HanziUtil.mutableRight.charAt(idx) : 0;
		idx = HanziUtil.mutableHZ.indexOf(c);
		// For the first character, a surname entry in mutableHZ overrides the mutableErr
		// preference.
		if (first && idx >= 0) {
			prefer = Character.toLowerCase(HanziUtil.mutablePY.charAt(idx));
		}
		// Readings that start with the preferred letter are added first, then all readings; the
		// LinkedHashSet keeps that order and drops repeats, such as readings that became equal
		// once tones were removed.
		for (String r : readings) {
			if (r.charAt(0) == prefer) {
				set.add(r);
			}
		}
		for (String r : readings) {
			set.add(r);
		}
		return set.toArray(new String[set.size()]);
	}

	private static String toT9(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = Character.toLowerCase(s.charAt(i));
			// Letters are mapped through the 26-entry Data_Letters_To_T9 table indexed from 'a';
			// all other characters, including digits, are kept as they are.
			sb.append(c >= 'a' && c <= 'z' ? HanziUtil.Data_Letters_To_T9[c - 'a'] : c);
		}
		return sb.toString();
	}

	public TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>>> getContactIndexListByZm(
			String text, int ifShowPeopleNoPhone, TreeMap<Integer, ArrayList<Long>> contactedIdMap) {
		// Letter search compares the lowercased input with the plain readings.
		return search(text.toLowerCase(), false, ifShowPeopleNoPhone, contactedIdMap);
	}

	public TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>>> getContactIndexListByT9(
			String text, int ifShowPeopleNoPhone, TreeMap<Integer, ArrayList<Long>> contactedIdMap) {
		// Digit input passes through toT9 unchanged, and letters typed in T9 mode are converted,
		// so both are compared with the T9 readings.
		return search(toT9(text), true, ifShowPeopleNoPhone, contactedIdMap);
	}

	/**
	 * 结果按 匹配起点 → 匹配长度 → 未匹配字数 → 全拼 分层。有新输入时返回 null；
	 * contactedIdMap 非空时，按联系次数归组收入全部匹配的联系人（顺序同结果树）。
	 */
	private TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>>> search(
			String input, boolean t9, int ifShowPeopleNoPhone, TreeMap<Integer, ArrayList<Long>> contactedIdMap) {
		TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>>> result = null;
		// Empty input always yields null, which is also what an interrupted search returns.
		if (input.length() == 0) {
			return null;
		}
		for (Map.Entry<Long, ContactInfoNode> entry : mContactInfo.entrySet()) {
			if (mHaveNewInput) {
				return null;
			}
			ContactInfoNode node = entry.getValue();
			// When ifShowPeopleNoPhone is 0, contacts without a phone number are skipped.
			if (ifShowPeopleNoPhone == 0 && !node.hasPhone) {
				continue;
			}
			String[][] units = t9 ? node.t9Units : node.units;
			// Memo is fresh per contact and sized so the unit and pos indexes match the
			// recursion's ranges; a 0 entry means not yet computed.
			int[][] memo = new int[units.length + 1][input.length() + 1];
			// Starts are tried from the first character onward, and the break keeps only the
			// earliest start that matches, so each contact appears at most once.
			for (int start = 0; start < units.length; start++) {
				int length = match(units, start, input, 0, memo);
				// Input is non-empty, so match never returns 0 here; any positive value means the
				// whole input was consumed.
				if (length > 0) {
					if (result == null) {
						result = new TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>>>();
					}
					SearchResult sr = new SearchResult();
					sr.contactId = entry.getKey();
					sr.rankLevel = start;
					sr.matchnameLength = length;
					TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>> rankMap = result.get(start);
					if (rankMap == null) {
						rankMap = new TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>>();
						result.put(start, rankMap);
					}
					TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>> lengthMap = rankMap.get(length);
					if (lengthMap == null) {
						lengthMap = new TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>();
						rankMap.put(length, lengthMap);
					}
					// The number of characters after the match is not counted; it ranks shorter
					// names ahead within the same start and length.
					int rest = units.length - length;
					TreeMap<String, ArrayList<SearchResult>> pinyinMap = lengthMap.get(rest);
					if (pinyinMap == null) {
						pinyinMap = new TreeMap<String, ArrayList<SearchResult>>();
						lengthMap.put(rest, pinyinMap);
					}
					// Contacts with identical pinyin share one list, in the order the map
					// iteration reached them.
					ArrayList<SearchResult> list = pinyinMap.get(node.pinyin);
					if (list == null) {
						list = new ArrayList<SearchResult>();
						pinyinMap.put(node.pinyin, list);
					}
					list.add(sr);
					break;
				}
			}
		}
		if (result != null && contactedIdMap != null) {
			for (TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>> rankMap : result.values()) {
				// Walks start ascending, match length descending, then unmatched count and pinyin
				// ascending; each contact-count list in contactedIdMap follows that order.
				for (TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>> lengthMap : rankMap.descendingMap().values()) {
					for (TreeMap<String, ArrayList<SearchResult>> pinyinMap : lengthMap.values()) {
						for (ArrayList<SearchResult> list : pinyinMap.values()) {
							for (SearchResult sr : list) {
								ContactInfoNode node = mContactInfo.get(sr.contactId);
								// A node removed since the match, e.g. by a concurrent delete, is
								// grouped under count 0.
								int contacted = node == null ? 0 : node.contactedNumber;
								ArrayList<Long> ids = contactedIdMap.get(contacted);
								if (ids == null) {
									ids = new ArrayList<Long>();
									contactedIdMap.put(contacted, ids);
								}
								ids.add(sr.contactId);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 从第 unit 个单元、输入的第 pos 位起，把余下输入全部匹配完最多能用掉几个单元；不能匹配为 -1。
	 * 每个单元可匹配其某个读音的任意非空前缀。memo 保存 结果+2（0 表示未算过）。
	 */
	private static int match(String[][] units, int unit, String input, int pos, int[][] memo) {
		// Returns the maximum number of consecutive characters, beginning at unit, whose reading
		// prefixes cover the rest of the input; each character must use at least one input char,
		// so characters cannot be skipped.
		if (pos == input.length()) {
			return 0;
		}
		if (unit >= units.length) {
			return -1;
		}
		// Stored values are result + 2, so -1 is kept as 1 and 0 as 2, leaving 0 free to mean not
		// computed.
		if (memo[unit][pos] != 0) {
			return memo[unit][pos] - 2;
		}
		int best = -1;
		for (String reading : units[unit]) {
			int common = 0;
			// common is the longest shared prefix between this reading and the input at pos.
			while (common < reading.length() && pos + common < input.length()
					&& reading.charAt(common) == input.charAt(pos + common)) {
				common++;
			}
			// Example: units [li], [ming] with input "lim". At unit 0, "li" gives common 2; len 2
			// leaves "m", which matches a prefix of "ming" and ends the input, giving 1 + 1 = 2.
			// len 1 leaves "im", which fails against "ming", so the best result is 2.
			for (int len = common; len >= 1; len--) {
				int rest = match(units, unit + 1, input, pos + len, memo);
				if (rest >= 0 && rest + 1 > best) {
					best = rest + 1;
				}
			}
		}
		memo[unit][pos] = best + 2;
		return best;
	}

	/**
	 * 以 * 开头的模糊搜索：输入的字符按顺序（可不相连）出现在联系人的全拼中即算匹配。
	 * byT9 为 true 时，输入和全拼都先转成 T9 键码再比较，字母和数字输入都可用。结果按全拼排序。
	 */
	public LinkedHashSet<Long> serachForFuzzy(String text, boolean byT9) {
		// Unlike search, this does not filter contacts without a phone.
		String input = byT9 ? toT9(text) : text.toLowerCase();
		TreeMap<String, ArrayList<Long>> sorted = new TreeMap<String, ArrayList<Long>>();
		for (Map.Entry<Long, ContactInfoNode> entry : mContactInfo.entrySet()) {
			if (mHaveNewInput) {
				return null;
			}
			// The T9 form of the pinyin is recomputed for every contact on each call.
			String fuzzy = byT9 ? toT9(entry.getValue().pinyin) : entry.getValue().pinyin;
			int pos = 0;
			// Greedy in-order scan, e.g. "lm" against "liming" matches 'l' at 0 and 'm' at 2, so
			// pos reaches 2 and the contact matches.
			for (int i = 0; i < fuzzy.length() && pos < input.length(); i++) {
				if (fuzzy.charAt(i) == input.charAt(pos)) {
					pos++;
				}
			}
			if (pos == input.length()) {
				// Grouping by pinyin in a TreeMap makes the LinkedHashSet come out in pinyin
				// order, with ties kept in map iteration order.
				ArrayList<Long> ids = sorted.get(entry.getValue().pinyin);
				if (ids == null) {
					ids = new ArrayList<Long>();
					sorted.put(entry.getValue().pinyin, ids);
				}
				ids.add(entry.getKey());
			}
		}
		LinkedHashSet<Long> result = new LinkedHashSet<Long>();
		for (ArrayList<Long> ids : sorted.values()) {
			result.addAll(ids);
		}
		return result;
	}
}
