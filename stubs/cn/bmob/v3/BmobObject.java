/*
 * Stand-in for the Bmob SDK's BmobObject (see cn.bmob.v3.Bmob). Its cloud is in-process: one table
 * per entity class, each row the entity's non-null fields as a JSON object made by Gson, kept in
 * memory for the life of the process. A linked entity is kept as a pointer, its objectId alone.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BmobObject {

	static final Gson GSON = new Gson();

	/** The cloud: entity class to its table, objectId to row, in the order rows were saved. */
	static final Map<Class<?>, Map<String, JsonObject>> TABLES = new HashMap<Class<?>, Map<String, JsonObject>>();

	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * Saves this object as a new row and gives it the row's new objectId.
	 */
	public void save(Context context, SaveListener listener) {
		insert(this);
		listener.onSuccess();
	}

	/**
	 * Writes the non-null fields of this object into the row objectId; fails when no row has it.
	 */
	public void update(Context context, String objectId, UpdateListener listener) {
		JsonObject row = table(getClass()).get(objectId);
		if (row == null) {
			listener.onFailure(101, "object not found for " + objectId);
			return;
		}
		write(this, row);
		listener.onSuccess();
	}

	public void insertBatch(Context context, List<BmobObject> objects, SaveListener listener) {
		for (BmobObject object : objects) {
			insert(object);
		}
		listener.onSuccess();
	}

	/**
	 * Updates each object's row by its objectId; when any of them has no row, none is written.
	 */
	public void updateBatch(Context context, List<BmobObject> objects, UpdateListener listener) {
		for (BmobObject object : objects) {
			if (!table(object.getClass()).containsKey(object.getObjectId())) {
				listener.onFailure(101, "object not found for " + object.getObjectId());
				return;
			}
		}
		for (BmobObject object : objects) {
			write(object, table(object.getClass()).get(object.getObjectId()));
		}
		listener.onSuccess();
	}

	static Map<String, JsonObject> table(Class<?> type) {
		Map<String, JsonObject> table = TABLES.get(type);
		if (table == null) {
			table = new LinkedHashMap<String, JsonObject>();
			TABLES.put(type, table);
		}
		return table;
	}

	/**
	 * The declared type of an entity's field, or null when it has none of that name.
	 */
	static Class<?> fieldType(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name).getType();
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static void insert(BmobObject object) {
		object.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		JsonObject row = new JsonObject();
		row.addProperty("objectId", object.objectId);
		write(object, row);
		table(object.getClass()).put(object.objectId, row);
	}

	/**
	 * Writes the object's non-null fields, but its objectId, into the row.
	 */
	private static void write(BmobObject object, JsonObject row) {
		JsonObject sent = GSON.toJsonTree(object).getAsJsonObject();
		sent.remove("objectId");
		for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
			JsonElement value = field.getValue();
			if (BmobObject.class.isAssignableFrom(fieldType(object.getClass(), field.getKey()))) {
				JsonObject pointer = new JsonObject();
				pointer.add("objectId", value.getAsJsonObject().get("objectId"));
				value = pointer;
			}
			row.add(field.getKey(), value);
		}
	}
}
