/*
 * Loads rule entries from a binary resource and steps each one through its own state machine each
 * time matchRule is called. An entry reacts only when the actor matches its trigger and the main
 * piece is one of its two sides. Scripts run through engine.game.script, and the shared condition
 * toggle, read after a script runs, decides whether that step fires. A fired step's result,
 * variant and weight come back as a string array. index remembers the last entry tried, so
 * currentPhase can report its state. loadRules must run before any lookup, since entries stays
 * null until then.
 */
package unnamed;

import java.io.DataInputStream;

public class RuleSet {
	/**
	 * Stays null if the entry count cannot be read, so matchRule would then fail on
	 * entries.length.
	 */
	private Entry[] entries = null;
	/**
	 * Refreshed from the script's condition at the start of every matchRule call.
	 */
	private Toggle toggle = null;
	public ScreenManager engine = null;
	/**
	 * Variant and weight of the last fired step; they persist between calls and are returned as
	 * decimal strings.
	 */
	public byte variant=0;
	public byte weight=0;
	/**
	 * Entry whose step was last tried; -1 until any step is tried.
	 */
	public short index=-1;
	
	/**
	 * Step and hold arrays are parallel and indexed by stepIndex; final and exit arrays are
	 * parallel and walked in full when their phase ends.
	 */
	private class Entry
	{
		/**
		 * A value of 1 sends the entry back to state 0 after its steps, so it never reaches the
		 * other side's phases.
		 */
		public byte repeat = 0;
		public short triggerId = -1;
		/**
		 * When non-negative, the actor is matched by level lookup instead of by triggerId.
		 */
		public byte kind = -1;
		public short sideId = -1;
		public short otherSideId = -1;
		/**
		 * When non-negative, main must hold this value in its slot for the actor's level and be
		 * the piece the level finds for it.
		 */
		public byte slot = -1;
		public String doneText="";
		public String startText="";
		public short[] stepActors=null;
		public String[] stepResults=null;
		public String[] stepTexts=null;
		public String[] stepEffects=null;
		public String[] stepMessages=null;
		public byte[] stepVariants=null;
		public byte[] stepWeights=null;
		
	
		
		public short[] holdActors=null;
		public String[] holdResults=null;
		public String[] holdTexts=null;
		public String[] holdEffects=null;
		public String[] holdMessages=null;
		public byte[] holdVariants=null;
		public byte[] holdWeights=null;
		
		
		public short[] exitActors=null;
		public String[] exitResults=null;
		public String[] exitTexts=null;
		public String[] exitMessages=null;
		
		public short[] finalActors=null;
		public String[] finalResults=null;
		public String[] finalTexts=null;
		public String[] finalMessages=null;
		
		// 0: start, 1: steps, 2: waiting for other side, 3: hold steps, 4: finished
		public byte state = 0;
		/**
		 * Pre-incremented before use, so the first step is 0; it is shared by the step and hold
		 * phases and reset to -1 between them.
		 */
		public short stepIndex=-1;
	}
	
	public RuleSet(ScreenManager manager)
	{
		engine = manager;
	}
	
	// Each entry: header, start and done texts, then the step, final, hold and exit blocks.
	public void loadRules(String file)
	{
		// A missing resource makes the first read throw; the exception is printed and entries
		// stays null.
		DataInputStream stream = new DataInputStream(RuleSet.class.getResourceAsStream(file));
		int entryCount=0;
		int count=0;
		byte[] bytes=null;
		try
		{
			// Counts and string lengths are signed big-endian shorts, so a value above 32767 reads
			// as negative and the allocation throws, ending the load.
			entryCount = stream.readShort();
			entries = new Entry[entryCount];
			for(int i=0;i<entryCount;i++)
			{
				entries[i] = new Entry();
				// Header order in the file is repeat, triggerId, kind, sideId, slot, then
				// otherSideId, which differs from the field order.
				entries[i].repeat = stream.readByte();
				entries[i].triggerId = stream.readShort();
				entries[i].kind = stream.readByte();
				entries[i].sideId = stream.readShort();
				entries[i].slot = stream.readByte();
				entries[i].otherSideId = stream.readShort();
				
				// Each string is a short byte length followed by that many UTF-8 bytes.
				bytes = new byte[stream.readShort()];
				stream.readFully(bytes);
				entries[i].startText = new String(bytes,"utf-8");
				bytes=null;
				
				bytes = new byte[stream.readShort()];
				stream.readFully(bytes);
				entries[i].doneText = new String(bytes,"utf-8");
				bytes=null;
				
				count = stream.readShort();
				entries[i].stepActors = new short[count];
				entries[i].stepResults = new String[count];
				entries[i].stepTexts = new String[count];
				entries[i].stepEffects = new String[count];
				entries[i].stepVariants = new byte[count];
				entries[i].stepWeights = new byte[count];
				entries[i].stepMessages = new String[count];
				
				for(int sc=0;sc<count;sc++)
				{
					// Step record: actor id, then result, text, effect and message strings, then
					// variant and weight bytes.
					entries[i].stepActors[sc] = stream.readShort();
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].stepResults[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].stepTexts[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].stepEffects[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].stepMessages[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					entries[i].stepVariants[sc] = stream.readByte();
					entries[i].stepWeights[sc] = stream.readByte();
				}
				
				
				count = stream.readShort();
				entries[i].finalActors = new short[count];
				entries[i].finalResults = new String[count];
				entries[i].finalTexts = new String[count];
				entries[i].finalMessages = new String[count];
				
				for(int sc=0;sc<count;sc++)
				{
					// Final records carry no effect, variant or weight; the result string is later
					// passed to apply as the effect.
					entries[i].finalActors[sc] = stream.readShort();
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].finalResults[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].finalTexts[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].finalMessages[sc] = new String(bytes,"utf-8");
					bytes = null;
				}
				
				count = stream.readShort();
				entries[i].holdActors = new short[count];
				entries[i].holdResults = new String[count];
				entries[i].holdTexts = new String[count];
				entries[i].holdEffects = new String[count];
				entries[i].holdMessages = new String[count];
				entries[i].holdVariants = new byte[count];
				entries[i].holdWeights = new byte[count];
				
				for(int sc=0;sc<count;sc++)
				{
					// Hold records use the same layout as step records.
					entries[i].holdActors[sc] = stream.readShort();
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].holdResults[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].holdTexts[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].holdEffects[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].holdMessages[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					entries[i].holdVariants[sc] = stream.readByte();
					entries[i].holdWeights[sc] = stream.readByte();
				}
				
				
				count = stream.readShort();
				entries[i].exitActors = new short[count];
				entries[i].exitResults = new String[count];
				entries[i].exitTexts = new String[count];
				entries[i].exitMessages = new String[count];
				
				for(int sc=0;sc<count;sc++)
				{
					// Exit records use the same layout as final records.
					entries[i].exitActors[sc] = stream.readShort();
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].exitResults[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].exitTexts[sc] = new String(bytes,"utf-8");
					bytes = null;
					
					bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					entries[i].exitMessages[sc] = new String(bytes,"utf-8");
					bytes = null;
				}
			}
		}
		catch(Exception e)
		{
			// The entry being read when a failure hits keeps only the fields filled so far, and
			// later slots stay null.
			e.printStackTrace();
			System.out.println(e.toString());
		}finally{
			try {
				// Closing in finally releases the stream whether or not the load succeeded; a
				// failed close is ignored.
				stream.close();
			} catch(Exception e) {
			}
			stream=null;
		}
	}
	
	public String[] getRule(Piece actor,Piece main)
	{
		// Only main pieces in mode 1 or 5 are matched; any other mode returns null and leaves
		// every entry's state untouched.
		if(main.mode==1 || main.mode==5)
		{
			return matchRule(actor,main);
		}
		return null;
	}
	
	public byte getPhase(int id)
	{
		// An id outside the table throws; a null slot reports -1.
		Entry e = entries[id];
		if(e!=null)
		{
			return e.state;
		}
		return -1;
	}
	
	public byte currentPhase()
	{
		if(index>-1 && index < entries.length)
		{
			return getPhase(index);
		}
		return -1;
	}
	
	/**
	 * Walks every entry, even after one has fired. Later entries can still move from state 0 to 1
	 * or from 2 to 3, but their step loops are skipped once result is set, so only the first fired
	 * step is returned.
	 */
	public String[] matchRule(Piece actor,Piece main)
	{
		Entry e;
		String result = null;
		toggle = engine.game.script.condition;
		for(int ai=0;ai<entries.length;ai++)
		{
			e = entries[ai];
			// A load that failed partway leaves the entries after it unread.
			if(e == null)
			{
				continue;
			}
			// A non-negative kind matches by level lookup, which must resolve to this very actor;
			// otherwise the actor type must equal triggerId.
			if(e.kind > -1)
			{
				if(actor.level.find(actor.typeId, e.kind) != actor)
				{
					continue;
				}
			}else{
				if(actor.typeId != e.triggerId)
				{
					continue;
				}
			}
			if(e.slot > -1)
			{
				if(main.slots==null || main.slots[actor.level.index] != e.slot || actor.level.find(main.getId(), e.slot) != main)
				{
					continue;
				}
			}
			// Main as the first side drives the start text and the steps; the other-side block
			// below can also run in the same call when both ids are equal.
			if(main.getId() == e.sideId)
			{	
				if(e.state == 0){
					
					// The start text runs even when empty; the entry then opens when the text is
					// empty or its condition turned the toggle on.
					engine.game.script.run(actor, main, main, e.startText);
					try{
					if(toggle.isOn() || e.startText.length()==0){
						e.state = 1;
					}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						System.out.println(ex.toString());
					}
				}
				
				// An entry opened just above falls straight into its steps in the same call.
				if(e.state == 1)
				{
					// A step whose text leaves the toggle off yields nothing, and the loop tries
					// the next step in the same call. For example, with step 0 conditioned and
					// false and step 1 without text, one call moves past 0 and returns step 1's
					// result.
					while(result == null)
					{
						e.stepIndex++;
						if(e.stepIndex < e.stepResults.length)
						{
							if(e.stepTexts[e.stepIndex].length() > 0)
							{
								engine.game.script.run(actor,main,main,e.stepTexts[e.stepIndex]);
								try
								{
									if(toggle.isOn())
									{
										result = e.stepResults[e.stepIndex];
										this.variant = e.stepVariants[e.stepIndex];
										this.weight = e.stepWeights[e.stepIndex];
										// The message and effect run only when the message is
										// non-empty; the effect goes to the actor when the step's
										// actor id equals the actor's id, otherwise to main.
										if(e.stepMessages[e.stepIndex].length()>0)
										{
											engine.game.script.run(actor,main,main,e.stepMessages[e.stepIndex]);
											engine.game.script.apply(e.stepActors[e.stepIndex]==actor.getId()?actor:main,e.stepEffects[e.stepIndex],toggle);
										}
									}
								}catch(Exception ex)
								{
									System.out.println(ex.toString());
								}
							}else
							{
								result = e.stepResults[e.stepIndex];
								this.variant = e.stepVariants[e.stepIndex];
								this.weight = e.stepWeights[e.stepIndex];
								if(e.stepMessages[e.stepIndex].length()>0)
								{
									engine.game.script.run(actor,main,main,e.stepMessages[e.stepIndex]);
									engine.game.script.apply(e.stepActors[e.stepIndex]==actor.getId()?actor:main,e.stepEffects[e.stepIndex],toggle);
								}
							}
							// Set for every step tried, including one whose condition failed.
							index=(short)ai;
						}
						else
						{
							// With steps exhausted, a repeating entry restarts at state 0, and any
							// other waits in state 2 for the other side.
							if(e.repeat == 1)
							{
								e.state = 0;
							}else{
								e.state = 2;
							}
							e.stepIndex = -1;
							// With a message, the message runs first and the text and result apply
							// only if the toggle is then on. Without one, the text runs and the
							// result applies whatever the toggle says.
							for(int fc=0;fc<e.finalActors.length;fc++)
							{
								if(e.finalMessages[fc].length() > 0)
								{
									engine.game.script.run(actor,main,main,e.finalMessages[fc]);
									
									try
									{
									if(toggle.isOn() && e.finalTexts[fc].length() > 0){
										engine.game.script.run(actor,main,main,e.finalTexts[fc]); 
										engine.game.script.apply(e.finalActors[fc]==actor.getId()?actor:main, e.finalResults[fc], toggle);
									}
									}
									catch(Exception ex)
									{System.out.println(ex.toString());}
								}else if(e.finalTexts[fc].length() > 0){
									engine.game.script.run(actor,main,main,e.finalTexts[fc]); 
									engine.game.script.apply(e.finalActors[fc]==actor.getId()?actor:main, e.finalResults[fc], toggle);
								}
							}
							// The loop ends because result may still be null here.
							break;
						}
					}
				}
			}
			if(main.getId() == e.otherSideId)
			{
				// The done text opens the hold phase under the same rule as the start text,
				// resetting stepIndex so hold steps begin at 0.
				if(e.state == 2)
				{
					engine.game.script.run(actor,main,main,e.doneText);
					try
					{
						if(toggle.isOn() || e.doneText.length()==0){
							e.state = 3;
							e.stepIndex = -1;
						}
					}catch(Exception ex)
					{System.out.println(ex.toString());}
				}
				
				if(e.state == 3)
				{
					// Hold steps are tried with the same skip-and-continue rule as the steps
					// above.
					while(result == null)
					{
						e.stepIndex++;
						if(e.stepIndex < e.holdResults.length)
						{
							if(e.holdTexts[e.stepIndex].length() > 0)
							{
								engine.game.script.run(actor,main,main,e.holdTexts[e.stepIndex]);
								try
								{
									if(toggle.isOn())
									{
										result = e.holdResults[e.stepIndex];
										this.variant = e.holdVariants[e.stepIndex];
										this.weight = e.holdWeights[e.stepIndex];
										if(e.holdMessages[e.stepIndex].length()>0)
										{
											engine.game.script.run(actor,main,main,e.holdMessages[e.stepIndex]);
											engine.game.script.apply(e.holdActors[e.stepIndex]==actor.getId()?actor:main,e.holdEffects[e.stepIndex],toggle);
										}
									}
								}catch(Exception ex)
								{
									System.out.println(ex.toString());
								}
							}else
							{
								result = e.holdResults[e.stepIndex];
								this.variant = e.holdVariants[e.stepIndex];
								this.weight = e.holdWeights[e.stepIndex];
								if(e.holdMessages[e.stepIndex].length()>0)
								{
									engine.game.script.run(actor,main,main,e.holdMessages[e.stepIndex]);
									engine.game.script.apply(e.holdActors[e.stepIndex]==actor.getId()?actor:main,e.holdEffects[e.stepIndex],toggle);
								}
							}
							index=(short)ai;
						}
						else
						{
							// Neither block handles state 4, so a finished entry no longer reacts
							// to any call.
							e.state = 4;
							e.stepIndex = -1;
							// Exit actions follow the same message, text and toggle rule as the
							// final actions.
							for(int fc=0;fc<e.exitActors.length;fc++)
							{
								if(e.exitMessages[fc].length() > 0)
								{
									engine.game.script.run(actor,main,main,e.exitMessages[fc]);
									
									try
									{
									if(toggle.isOn() && e.exitTexts[fc].length() > 0){
										engine.game.script.run(actor,main,main,e.exitTexts[fc]); 
										engine.game.script.apply(e.exitActors[fc]==actor.getId()?actor:main, e.exitResults[fc], toggle);
									}
									}
									catch(Exception ex)
									{System.out.println(ex.toString());}
								}else if(e.exitTexts[fc].length() > 0){
									engine.game.script.run(actor,main,main,e.exitTexts[fc]); 
									engine.game.script.apply(e.exitActors[fc]==actor.getId()?actor:main, e.exitResults[fc], toggle);
								}
							}
							break;
						}
					}
				}
			}
		}
		// Null when no step fired in any entry during this call.
		if(result == null)
		{
			return null;
		}
		// For example, result "r" with variant 3 and weight -1 gives {"r", "3", "-1"}.
		return new String[]{result,""+this.variant,""+this.weight};
	}
}
