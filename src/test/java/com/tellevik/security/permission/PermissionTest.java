/*
 * Checks the permission classes: PathPermission's path wildcards, action-mask parsing, how a mask
 * collection combines entries, REGEXPermission's pattern matching, and SimplePermission and
 * ObjectPermission. Two small subclasses bind both base classes to the same three actions, each
 * mapped to one bit.
 */
package com.tellevik.security.permission;

import java.security.PermissionCollection;

import junit.framework.TestCase;

public class PermissionTest extends TestCase {

	/**
	 * ACTIONS[i] has the mask MASKS[i], so "read,delete" is 1 | 4 = 5.
	 */
	private static final String[] ACTIONS = { "read", "write", "delete" };
	private static final int[] MASKS = { 1, 2, 4 };

	static class FilePermission extends PathPermission {
		FilePermission(String path, String actions) {
			super(path, actions, ACTIONS, MASKS, true);
		}
	}

	static class NamePermission extends REGEXPermission {
		NamePermission(String name, String actions) {
			super(name, actions, ACTIONS, MASKS, true);
		}
	}

	private static boolean implies(String path, String actions, String otherPath, String otherActions) {
		return new FilePermission(path, actions).implies(new FilePermission(otherPath, otherActions));
	}

	public void testPaths() {
		assertTrue(implies("/a/b", "read", "/a/b", "read"));
		assertFalse(implies("/a/b", "read", "/a/c", "read"));
		// a file directly inside, not deeper
		assertTrue(implies("/a/*", "read", "/a/b", "read"));
		assertTrue(implies("/a/*", "read", "/a/*", "read"));
		assertFalse(implies("/a/*", "read", "/a/b/c", "read"));
		assertFalse(implies("/a/*", "read", "/a/-", "read"));
		// any depth
		assertTrue(implies("/a/-", "read", "/a/b/c", "read"));
		assertTrue(implies("/a/-", "read", "/a/*", "read"));
		assertFalse(implies("/a/-", "read", "/ab/c", "read"));
		// The <<ALL>> path implies any path.
		assertTrue(implies("<<ALL>>", "read", "/x/y/z", "read"));
		// a bare wildcard: the files without a folder
		assertTrue(implies("*", "read", "b", "read"));
		assertFalse(implies("*", "read", "a/b", "read"));
	}

	public void testMasks() {
		// implies requires every action of the other permission, so read alone does not cover
		// read,write.
		assertFalse(implies("/a/b", "read", "/a/b", "write"));
		assertFalse(implies("/a/b", "read", "/a/b", "read,write"));
		// Action names are matched ignoring case.
		assertTrue(implies("/a/b", "READ,Write", "/a/b", "write"));
		// getActions lists the names in ACTIONS order, not in the order they were given.
		assertEquals("read,delete", new FilePermission("/a/b", "delete,read").getActions());
		try {
			// An action name that is not in ACTIONS is rejected by the constructor.
			new FilePermission("/a/b", "execute");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	public void testMaskCollectionCombinesEntries() {
		// The collection combines masks across entries: the /a/- read entry and the /a/b write
		// entry together cover /a/b read,write, although no single entry does. /a/c gets only
		// read, and no entry grants delete.
		PermissionCollection collection = new FilePermission("/a/-", "read").newPermissionCollection();
		collection.add(new FilePermission("/a/-", "read"));
		collection.add(new FilePermission("/a/b", "write"));
		assertFalse(new FilePermission("/a/-", "read").implies(new FilePermission("/a/b", "read,write")));
		assertTrue(collection.implies(new FilePermission("/a/b", "read,write")));
		assertFalse(collection.implies(new FilePermission("/a/c", "read,write")));
		assertFalse(collection.implies(new FilePermission("/a/b", "delete")));
		try {
			// A REGEXPermission subclass cannot be added to a collection created by a path
			// permission.
			collection.add(new NamePermission(".*", "read"));
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	public void testRegex() {
		NamePermission permission = new NamePermission("user\\.\\d+", "read,write");
		// The other name is matched against the pattern: "42" matches \d+, but "x" does not.
		assertTrue(permission.implies(new NamePermission("user.42", "read")));
		assertFalse(permission.implies(new NamePermission("user.x", "read")));
		assertFalse(permission.implies(new NamePermission("user.42", "delete")));
		// A permission of a different class is not implied, even with the same name and actions.
		assertFalse(permission.implies(new FilePermission("user.42", "read")));
	}

	public void testSimpleAndObjectPermissions() {
		SimplePermission simple = new SimplePermission("a", "read");
		PermissionCollection collection = simple.newPermissionCollection();
		// An empty collection implies nothing.
		assertFalse(collection.implies(new SimplePermission("b", "write")));
		collection.add(simple);
		assertTrue(collection.implies(new SimplePermission("a", "read")));
		assertFalse(collection.implies(new SimplePermission("b", "write")));
		assertFalse(collection.implies(new SimplePermission("a", "write")));
		// After setReadOnly, add must throw SecurityException.
		collection.setReadOnly();
		try {
			collection.add(new SimplePermission());
			fail();
		} catch (SecurityException e) {
		}
		Object resource = new Object();
		ObjectPermission object = new ObjectPermission("x", "read", resource);
		// These two ObjectPermissions differ in name and actions yet are equal here because they
		// share the resource. An ObjectPermission does not imply even one with the same arguments.
		assertEquals(object, new ObjectPermission("y", "write", resource));
		assertFalse(object.implies(new ObjectPermission("x", "read", resource)));
	}
}
