/*
 * Mutable holder with public fields for a command string, a type name, a numeric type id and an
 * array of values.
 */
package telrilix.application;

public class UndoRedo {
	public String Command = "";
	public String Type = "";
	public int TypeID = -1;
	public Object[] Values = new Object[0];
	
	public UndoRedo(String command, String type, int id, Object[] values){
		Command = command;
		Type =type;
		TypeID = id;
		Values = values;
	}
	
	/**
	 * The values are left out, so two entries that differ only in their values print the same
	 * text.
	 */
	public String toString(){
		return "Command: " + Command   + ", Type: " +Type + ", TypeID: " + TypeID;
	}
}
