/*
 * Stand-in for the Bmob SDK's BmobQuery (see cn.bmob.v3.Bmob): it filters, sorts, skips and limits
 * the rows of the in-process cloud that BmobObject keeps, and answers with new objects.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BmobQuery<T> {

	public enum CachePolicy {
		CACHE_ELSE_NETWORK
	}

	private interface Condition {
		boolean matches(JsonObject row);
	}

	private final List<Condition> conditions = new ArrayList<Condition>();
	private final List<String> includes = new ArrayList<String>();
	private String order;
	/** With no limit set, the service answers at most 10 rows. */
	private int limit = 10;
	private int skip = 0;

	/**
	 * The in-process cloud is always reached, so there is no cache to choose.
	 */
	public void setCachePolicy(CachePolicy policy) {
	}

	public void addWhereEqualTo(final String key, Object value) {
		final JsonElement expected = BmobObject.GSON.toJsonTree(value);
		conditions.add(new Condition() {
			public boolean matches(JsonObject row) {
				return expected.equals(row.get(key));
			}
		});
	}

	public void addWhereGreaterThan(final String key, Object value) {
		final JsonElement bound = BmobObject.GSON.toJsonTree(value);
		conditions.add(new Condition() {
			public boolean matches(JsonObject row) {
				return row.has(key) && compare(row.get(key), bound) > 0;
			}
		});
	}

	public void addWhereStartsWith(final String key, final String prefix) {
		conditions.add(new Condition() {
			public boolean matches(JsonObject row) {
				return row.has(key) && row.get(key).getAsString().startsWith(prefix);
			}
		});
	}

	/**
	 * Linked entities in these comma-separated fields come back whole, not as their objectId alone.
	 */
	public void include(String fields) {
		includes.addAll(Arrays.asList(fields.split(",")));
	}

	/**
	 * A field name; a leading "-" sorts it descending.
	 */
	public void order(String order) {
		this.order = order;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	@SuppressWarnings("unchecked")
	public void findObjects(Context context, FindListener<T> listener) {
		Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		List<JsonObject> rows = matches(type);
		int end = Math.min(rows.size(), skip + limit);
		List<T> result = new ArrayList<T>();
		for (int i = skip; i < end; i++) {
			JsonObject row = rows.get(i).deepCopy();
			for (String field : includes) {
				if (row.has(field)) {
					String objectId = row.getAsJsonObject(field).get("objectId").getAsString();
					JsonObject linked = BmobObject.table(BmobObject.fieldType(type, field)).get(objectId);
					if (linked != null) {
						row.add(field, linked);
					}
				}
			}
			result.add(BmobObject.GSON.fromJson(row, type));
		}
		listener.onSuccess(result);
	}

	public void count(Context context, Class<T> type, CountListener listener) {
		listener.onSuccess(matches(type).size());
	}

	private List<JsonObject> matches(Class<?> type) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : BmobObject.table(type).values()) {
			boolean match = true;
			for (Condition condition : conditions) {
				match = match && condition.matches(row);
			}
			if (match) {
				rows.add(row);
			}
		}
		if (order != null) {
			final boolean descending = order.startsWith("-");
			final String field = descending ? order.substring(1) : order;
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					int c = BmobQuery.compare(a.get(field), b.get(field));
					return descending ? -c : c;
				}
			});
		}
		return rows;
	}

	/**
	 * Numbers by value, anything else as text; a missing value sorts first.
	 */
	private static int compare(JsonElement a, JsonElement b) {
		if (a == null || b == null) {
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		}
		JsonPrimitive pa = a.getAsJsonPrimitive();
		JsonPrimitive pb = b.getAsJsonPrimitive();
		if (pa.isNumber() && pb.isNumber()) {
			return Double.compare(pa.getAsDouble(), pb.getAsDouble());
		}
		return pa.getAsString().compareTo(pb.getAsString());
	}
}
