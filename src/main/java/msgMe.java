/*
 * Adds private messaging, away status and stored messages for absent players to a server plugin.
 * The plugin class reads join text from a settings file and routes the command, login and
 * disconnect hooks to one nested listener, which holds the per-name state and handles every slash
 * command in onCommand. Stored messages are kept in memory in storeMessage and mirrored into
 * away.txt. In that file each name's key holds its messages joined by " // ", the "mods" key holds
 * messages sent while no moderator was online, and "allPlayers" holds a ", "-separated list of
 * every name seen at login.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class msgMe extends Plugin {
    private static Logger log = Logger.getLogger("Minecraft");
    private Listener listener = new Listener(this);
    String pluginName = "msgMe";
    String version = "2.0";
    /**
     * Names of players currently away. /afk adds to it, while /back and disconnect remove from it,
     * and checkStatus reads it.
     */
    private ArrayList<String> afkList = new ArrayList<String>();
    PropertiesFile awayMessages = new PropertiesFile("away.txt");
    String onJoinText;
    /**
     * Starts empty, so playJoinText sends no join lines if the settings file cannot be read.
     */
    String [] onJoinLines = {};
    String savedMessages;
    
    public msgMe() {		   
    }
    
	/**
	 * The onJoinText setting uses "//" as a line break, so "Welcome//Have fun" becomes two join
	 * lines. An IOException is ignored and leaves any earlier lines in place.
	 */
	public void enable() {
        etc.getInstance().addCommand("/msg", " - msgMe extended messaging system.");
        try{
     		PropertiesFile myPluginSettings = new PropertiesFile("msgMe.properties");
     		myPluginSettings.load();
     		onJoinText = myPluginSettings.getString("onJoinText");
     		onJoinLines = onJoinText.split("//");		
        	} catch(IOException e){}
	}
    
    public void disable() {
    }
    
    /**
     * All three hooks go to the same listener instance, so every handler shares its maps. Stored
     * messages for every listed name are preloaded so they are cached before anyone logs in.
     */
    public void initialize() {
		PluginLoader loader = etc.getLoader();
		loader.addListener(PluginLoader.Hook.COMMAND, listener, this, PluginListener.Priority.MEDIUM);
		loader.addListener(PluginLoader.Hook.LOGIN, listener, this, PluginListener.Priority.MEDIUM);
		loader.addListener(PluginLoader.Hook.DISCONNECT, listener, this, PluginListener.Priority.MEDIUM);
		log.info(pluginName + " " + version + " initialized");
			listener.loadAllAwayMessages();
    }	
	
	public class Listener extends PluginListener {
		private msgMe plugin;
		
		/**
		 * Sender name to the name they last messaged, used by /p.
		 */
		HashMap<String, String> msgXfer = new HashMap<String, String>();
		/**
		 * Recipient name to the name that last messaged them, used by /r.
		 */
		HashMap<String, String> replyTable = new HashMap<String, String>();
		/**
		 * Away text per player, shown to anyone who messages them while they are away.
		 */
		HashMap<String, String> afkMsg = new HashMap<String, String>();
		/**
		 * In-memory copy of each name's stored messages. A missing entry reads as null.
		 */
		HashMap<String, String> storeMessage = new HashMap<String, String>();
		/**
		 * Last full command per player, replayed by /l.
		 */
		HashMap<String, String> lastCommandStore = new HashMap<String, String>();
		
		Listener(msgMe owner) {
		        this.plugin = owner;
		}
		
		/**
		 * Sends the join lines followed by the online list, both on login and for /motd.
		 */
		public void playJoinText(Player player){
			int onJoinLinesLength = onJoinLines.length;
			for(int x = 0; x < onJoinLinesLength; x++){
				player.sendMessage(onJoinLines[x]);
				}
			playWhoList(player);
			}
			
		/**
		 * The list is split on ", " because addToAllNames joins names that way. The "mods" key is
		 * not in the list, so it is loaded separately.
		 */
		public void loadAllAwayMessages(){
			String allPlayers = awayMessages.getString("allPlayers");
			String[] names = allPlayers.split(", ");
			int count = names.length;
			for(int x = 0; x < count; x++){
				loadAwayMessagesByName(names[x]);
				}
			loadAwayMessagesByName("mods");
			}

		/**
		 * Reloads the file before reading, so the cached entry matches what is on disk and
		 * replaces any in-memory value.
		 */
		public void loadAwayMessages(Player player){
			String p = player.getName();
			try {
				awayMessages.load();
				savedMessages = awayMessages.getString(p);
				storeMessage.put(p, savedMessages);
				} catch (IOException e){
					log.info("Exception!");
					}
				}
				
		public void loadAwayMessagesByName(String p){
			try {
				awayMessages.load();
				savedMessages = awayMessages.getString(p);
				storeMessage.put(p, savedMessages);
				} catch (IOException e){
					log.info("Exception!");
					}
				}
		
		/**
		 * Writes both the cache and the file entry, whereas saveAwayMessages copies from the cache
		 * only.
		 */
		public void updateAwayMessages(String p, String m){
			storeMessage.put(p, m);
			awayMessages.setString(p, m);
			}

		/**
		 * A missing or cleared entry is written as the text "null", the same text a null entry
		 * gives when a new message is appended to it.
		 */
		public void saveAwayMessages(String p){
			String saved = storeMessage.get(p);
			if(saved != null){
				awayMessages.setString(p, saved);
			} else {
				awayMessages.setString(p, "null");
				}
			}
			
		/**
		 * Messages are stored as "null //  Steve: hi //  Alex: yo", which splits into three
		 * pieces, so the count subtracts one and reports 2. An entry of just "null" gives 0 and no
		 * notice.
		 */
		public void whatDidYouMiss(Player player){
			String messages = storeMessage.get(player.getName()); 
			if(messages == null){
				return;
			} else {
			String [] messagesSplit = messages.split("//");
			int messagesLength = messagesSplit.length - 1;
			if(messagesLength > 0){
				player.sendMessage("§9 [§7msgMe§9] you received§7 " + messagesLength + "§9 message(s) while you were away.");
				player.sendMessage("§9 [§7msgMe§9] type §7 /playback§9 to review them.");
			}
			}
		}
		
		/**
		 * The roster is updated and everything is reloaded from the file before whatDidYouMiss, so
		 * this player's stored messages are in the cache when it counts them.
		 */
		public void onLogin(Player player) {
			playJoinText(player);
			addToAllNames(player);
			loadAllAwayMessages();
			whatDidYouMiss(player);
		}
		
		public void onDisconnect(Player player) {
			doDisconnect(player);
		}
		
		/**
		 * Saves the cached messages to the file entry. An away player is taken off the list and
		 * their away text is cleared, so they do not return still marked away.
		 */
		public void doDisconnect(Player p) {
			String n = p.getName();
			saveAwayMessages(n);
			boolean isAfk = checkStatus(p);
			if(isAfk == true){
				afkList.remove(afkList.indexOf(n));
				afkMsg.put(n, null);
				}
		}
		
		public void broadcast(String message){
			for (Player localPlayer : etc.getServer().getPlayerList()) {
				localPlayer.sendMessage(message);
			}
		log.info("[broadcast] " + message);	
		}
		
		/**
		 * Counter i runs 1 to 3. Five players A to E build "A /B /C//D /E /", which splits into "A
		 * /B /C" and "D /E /". Away players get an afk tag in either position.
		 */
		public String[] pullWhoList() {
			String stringlist = "";
			boolean isAfk = false;
			int i = 1;
			// three players per line, lines separated by "//"
			for (Player p : etc.getServer().getPlayerList()) 
           	{
           	if(i < 3){	
					isAfk = checkStatus(p);
					if(isAfk == true){
					stringlist = stringlist + p.getColor() + " " + p.getName() + "§9(§7afk§9) §7/";
					i++;
				}else{
				stringlist = stringlist + p.getColor() + " " + p.getName() + " §7/";
				i++;
				}	
			} else {
				stringlist = stringlist + p.getColor() + " " + p.getName() + (checkStatus(p) ? "§9(§7afk§9)" : "") + "//";
				i = 1;
			}
		}
			return stringlist.split("//");
    		}
		
		public void playWhoList(Player player){
			String[] onlineList = pullWhoList();
			int onlineLength = onlineList.length;
			player.sendMessage("§9 [§7msgMe§9] List of online players:");
				for(int x = 0; x < onlineLength; x++){
					player.sendMessage(onlineList[x]);
					}
				}
				
		/**
		 * /l returns before onCommand records the command, so the stored command is the one typed
		 * before /l and is not overwritten by the replay.
		 */
		public void playLastCommand(Player player){
			String lastCommand = lastCommandStore.get(player.getName());
			if(lastCommand == null){
				player.sendMessage("§9 [§7msgMe§9] no command to replay.");
				return;
			}
			player.sendMessage("§9 [§7msgMe§9] replaying command:§7 " + lastCommand);
			player.command(lastCommand);
			}
		
		/**
		 * Admins and mods are space-separated, and mods excludes admins so no one is listed twice.
		 * allplayers and allafk include name colors. For any other group name the list stays empty
		 * and "none" is returned.
		 */
		public String listOnline(String group){
			String list = "";
			if(group == "admins"){ 
				for (Player p : etc.getServer().getPlayerList()) {
					if (p.isAdmin()) {
					list = list + p.getName() + " ";
				}	
			}
			return list;
			}
			if(group == "mods"){
				for (Player p : etc.getServer().getPlayerList()) {
					if (p.isInGroup("mods") && !p.isAdmin()) {
					list = list + p.getName() + " ";
				}
			}
			return list;
			}
			if(group == "allplayers"){
				for (Player p : etc.getServer().getPlayerList()) {
					list = list + p.getColor() + p.getName() + ", ";
				}
			return list;
			}
			if(group == "allafk"){
				boolean isAfk = false;
				for (Player p : etc.getServer().getPlayerList()) {
					isAfk = checkStatus(p);
					if(isAfk == true){
					list = list + p.getColor() + p.getName() + " §7(afk) / ";
					}else{
					list = list + p.getColor() + p.getName() + " §7/ ";
					}
				}
			return list;
			}
			if(list.length() < 3){
				list = "none";
				return list;
			}
			return list;
			}

		/**
		 * Matches by name only, so a player with the same name counts as away.
		 */
		public boolean checkStatus(Player p) {
			if (afkList.contains(p.getName()))
			{
			return true;	
			} else {
				return false;
			}
		}
		
		/**
		 * Both directions are recorded before delivery so /p and /r work right after. An afk
		 * recipient also gets the message appended to their store and saved, and live delivery
		 * happens whether or not they are afk. An offline recipient (null) gets it stored for their
		 * return, as /pm does.
		 */
		public void sendIt(Player player, Player deliverTo, String sender, String receiver, String content) {
			if(deliverTo == null){
				String newMessage = " " + player.getColor() + sender + "§7: " + content;
				// If the receiver has no cached entry, the concatenation gives "null //  ...",
				// whose leading piece playback skips.
				updateAwayMessages(receiver, storeMessage.get(receiver) + " // " + newMessage);
				player.sendMessage("§9 [§7msgMe§9]§7 " + receiver + "§9 is currently offline...");
				player.sendMessage("§9 [§7msgMe§9] your message will be delivered when they return:");
				player.sendMessage("§9 [§7msgMe§9] " + newMessage);
				return;
			}
			// The away check comes first, but the reply tables are updated and the message is
			// delivered live either way.
			boolean isAfk = checkStatus(deliverTo);
			msgXfer.put(sender, receiver);
			replyTable.put(receiver, sender);
			if(isAfk == true)
			{  
				String recAfkMessage = afkMsg.get(receiver);
				String storedMessage = storeMessage.get(receiver);
				String newMessage = " " + player.getColor() + sender + "§7: " + content;
				String addMessage = storedMessage + " // " + newMessage;
				storeMessage.put(receiver, addMessage);
				// saveAwayMessages copies the just-updated cache entry into the file.
				saveAwayMessages(receiver);
				player.sendMessage("§7 " + receiver + "§9 is afk... your message was saved for their return.");
				if(recAfkMessage != ""){	
				    player.sendMessage("§9[afk] > §7 " + recAfkMessage + "§9 <");
				}
			}
			player.sendMessage("§9 psst >" + deliverTo.getColor() + " " + receiver + "§9:§7 " + content);
			deliverTo.sendMessage(" " + player.getColor() + sender + "§9 whispers...");
			deliverTo.sendMessage(" §9> §7" + content);
			log.info("[MSG]" + sender + " -> " + receiver + " // " + content);
		}
		
		/**
		 * Returns the first online player whose name starts with the given text, ignoring case,
		 * with "_" turned into "-" in both; "st" matches "Steve". When no name matches, the result
		 * is null, which makes /pm try the offline list.
		 */
		public String fixName(String given) {
			// Online names are joined with spaces and then split, so the check runs in server list
			// order and the first prefix match wins.
			String list = "";
			for (Player p : etc.getServer().getPlayerList())
        		{
				String nameToList = p.getName();
				list = list + nameToList + " ";
			}
			String[] splitlist = list.split(" ");
			int listLength = splitlist.length;
			// Underscores become hyphens in both the typed text and each name, so "my_na" and
			// "my-na" both match "My_Name".
			if (given.contains("_")) {
						given = given.replace("_", "-");
			}
			for(int x = 0; x < listLength; x++)
				{
				String toCheck = splitlist[x];
				toCheck = toCheck.toLowerCase().replace("_", "-");
				given = given.toLowerCase();
				if(toCheck.startsWith(given)) {
						return splitlist[x];
				} else
				{
					if(x == listLength)
					{
						return "none";
					}
				}
			}
		return null;
		}
		
		/**
		 * Case-insensitive prefix match against the stored name list, without the underscore
		 * mapping. Names are checked in the order they were added, so "a" returns whichever of
		 * "Alex" or "Anna" logged in first.
		 */
		public String fixNameFromAwayText(String given){
			String allPlayers = awayMessages.getString("allPlayers");
			String[] names = allPlayers.split(", ");
			int count = names.length;
			for(int x = 0; x < count; x++){
				String toCheck = names[x];
				toCheck = toCheck.toLowerCase();
				given = given.toLowerCase();
				if(toCheck.startsWith(given)) {
						return names[x];
				} else
				{
					if(x == count)
					{
						return "none";
					}
				}
			}
		return null;
	}
		
		/**
		 * A name counts as new only when it has no key in the file. Its entry starts as "null" and
		 * its name is appended with ", ", matching the split in loadAllAwayMessages.
		 */
		public void addToAllNames(Player player){
			String p = player.getName();
			String allPlayers = awayMessages.getString("allPlayers");
			if(awayMessages.containsKey(p)){
				return;	
			}else{
				awayMessages.setString(p, "null");
				String newList = allPlayers + ", " + p;
				awayMessages.setString("allPlayers", newList);
				broadcast(" [msgMe] added " + p + " to list of all players.");
			}
		}
		
		/**
		 * True for admins and for members of the "mods" group.
		 */
		public boolean isPlayerMod(Player player){
			boolean isAdmin = player.isAdmin();
			boolean isModerator = player.isInGroup("mods");
			if(!isModerator && !isAdmin){
				return false;
			}else{
				return true;
			}
		}
		
		/**
		 * message[0] is the command word and the rest are its arguments. Returns true for each
		 * command handled here and false for anything else.
		 */
		public boolean onCommand(Player player, String[] message) {
			int messageLength = message.length;
			String sender = player.getName();
			String content = "";
			String fullCommand = "";
			boolean isMod = isPlayerMod(player);
				
			// Checked before the command is recorded, so the replay target stays the previous
			// command.
			if(message[0].equalsIgnoreCase("/l") && isMod){
					playLastCommand(player);
					return true;	
			}
			
			// Rejoins the words with a trailing space, so ["/pm", "st", "hi"] becomes "/pm st hi
			// ".
			for(int i = 0; i < messageLength; i++){
				fullCommand = fullCommand.concat(message[i] + " ");
			}
			lastCommandStore.put(player.getName(), fullCommand);
			// Any exception in a handler is logged, and the method then falls through to return
			// false.
			try {
			if(message[0].equalsIgnoreCase("/msg") || message[0].equalsIgnoreCase("/msgme") || message[0].equalsIgnoreCase("/m")) {
				player.sendMessage("§9 msgMe extended private messaging system usage:");
				player.sendMessage("§7 /pm <name> <message> - send a private message");
				player.sendMessage("§7          ^ you don't have to type their full name!");
				player.sendMessage("§7 /p <message> - continue previous communication");
				player.sendMessage("§7 /r <message> - reply to last communication");
				player.sendMessage("§7 /afk <message> - set an auto-response (/back)");
				player.sendMessage("§7 /playback - list of pm's received while afk");
				player.sendMessage("§7 /mods | <message> - list | send a message to the mods");	
				player.sendMessage("§7 /who - list of active players");
				player.sendMessage("§7 /motd - play message of the day");
				if(player.isAdmin()){
					player.sendMessage("§7 /l - repeat last command");
					}
				return true;
			}
			if(message[0].equalsIgnoreCase("/who")){
					 playWhoList(player);
					 return true;
				}
				
			// Piece 0 is the leading slot before the first " // ", so the loop starts at 1 and
			// numbers messages from 1.
			if(message[0].equalsIgnoreCase("/playback")){
				if(storeMessage.get(player.getName()) == null){
					player.sendMessage("§9 [§7msgMe§9] you have no stored messages.");
					return true;
				}
				String messages = storeMessage.get(player.getName());
				String [] messagesSplit = messages.split("//");
				int messagesLength = messagesSplit.length;	
				if(messagesLength == 0){
					player.sendMessage("§9 [§7msgMe§9] you have no stored messages.");
				}
				player.sendMessage("§9 [§7msgMe§9] these were received while you were away:");
				for(int i = 1; i < messagesLength; i++){
					player.sendMessage("§9 [§7" + i + "§9] " + messagesSplit[i]);
				}
				player.sendMessage("§9 [§7msgMe§9] type§7 /clearplayback §9to clear them.");
				return true;
			}
			
			// Nulling the cache makes saveAwayMessages write "null", and later messages append
			// after it.
			if(message[0].equalsIgnoreCase("/clearplayback") || message[0].equalsIgnoreCase("/clear")){
				storeMessage.put(player.getName(), null);
				saveAwayMessages(player.getName());
				player.sendMessage("§9 [§7msgMe§9] playback history cleared.");
				return true;
			}
			
			if(message[0].equalsIgnoreCase("/motd")){
				playJoinText(player);
				return true;
			}
			
			// The name is removed before being re-added, so it appears once, and the removal
			// chooses "is still" over "has gone".
			if(message[0].equalsIgnoreCase("/afk") || message[0].equalsIgnoreCase("/away")) {
					String exText;
					boolean isStill = false;
						if(afkList.contains(player.getName()))
						{
							isStill = true;
							afkList.remove(afkList.indexOf(player.getName()));
						}
						if(isStill == true)
						{
							exText = "is still";
						} else {
							exText = "has gone";
						}
					afkList.add(player.getName());
					// Words after the command are joined with trailing spaces, so "/afk lunch"
					// stores "lunch ".
					for(int i = 1; i < messageLength; i++){
						content = content.concat(message[i] + " ");	
					}
					afkMsg.put(player.getName(), content);
				broadcast(" [msgMe] " + player.getName() + " " + exText + " afk...");
				if(content != ""){
				broadcast(" [msgMe] /afk " + content);	   
					}
					return true;
				}
				
			// Clears the away state and then reports any messages stored while away.
			if(message[0].equalsIgnoreCase("/back") || message[0].equalsIgnoreCase("/re")) {
					if (afkList.contains(player.getName()))
				{
					afkList.remove(afkList.indexOf(player.getName()));
					afkMsg.put(player.getName(), null);
					broadcast(" [msgMe] " + player.getName() + " has returned.");
					whatDidYouMiss(player);			
				return true;
			}
					player.sendMessage("§9 [§7msgMe§9] you were never away!");
					return true;
			   	}
			if(message[0].equalsIgnoreCase("/pm"))
			  	{
				String given = message[1];
				// Online players are matched first. Only when none match is the stored name list
				// tried, which means the recipient is treated as offline.
				String receiver = fixName(given);
					
				for(int i = 2; i < messageLength; i++){
					content = content.concat(message[i] + " ");	
					}
						if(receiver == null)
				   		{
							receiver = fixNameFromAwayText(given);
						if(receiver == null)
						{
							player.sendMessage("§9 [§7msgMe§9] unknown recipient > §7 " + given);
							return true;
						} else {
						// Same storage as the offline branch of sendIt, appending to the
						// receiver's entry and writing it to the file.
						String storedMessage = storeMessage.get(receiver);
							String newMessage = " " + player.getColor() + sender + "§7: " + content;
							String addMessage = storedMessage + " // " + newMessage;
							storeMessage.put(receiver, addMessage);
							updateAwayMessages(receiver, addMessage);
							player.sendMessage("§9 [§7msgMe§9]§7 " + receiver + "§9 is currently offline...");
							player.sendMessage("§9 [§7msgMe§9] your message will be delivered when they return:");
							player.sendMessage("§9 [§7msgMe§9] " + newMessage);
							return true;
						}
							}
				Player deliverTo = etc.getServer().getPlayer(receiver);
				// Replaces the typed prefix with the player's full name before it is recorded in
				// the reply maps.
				receiver = deliverTo.getName();
				// With no words after the name, content is still the initial empty literal, so a
				// nudge is sent instead of a message.
				if(content == "")
					{
					player.sendMessage("§9 You nudged " + deliverTo.getColor() + receiver + "§9.");
					deliverTo.sendMessage(" " + player.getColor() + sender + "§9 nudged you!");
					return true;
					}
				sendIt(player, deliverTo, sender, receiver, content);
				return true;
   		  } 
				
			if(message[0].equalsIgnoreCase("/mods"))
					{
					String admins = listOnline("admins");
					String mods = listOnline("mods");
					player.sendMessage("§9 Admins: " + admins);
					player.sendMessage("§9 Moderators: " + mods);
					for(int i = 1; i < messageLength; i++){
						content = content.concat(message[i] + " ");	
					}
					String allMods = admins + mods;	
					// Both lists end in a space, so splitting the joined text on spaces yields one
					// name per admin or mod, and modCount counts them.
					String[] allModz = allMods.split(" ");
					int modCount = allModz.length;
						if(content == ""){
							return true;
							}
							// With no staff online, the message goes under the "mods" key and can
							// later be read with /review.
							if(admins.isEmpty() && mods.isEmpty()){
									String receiver = "mods";
									String storedMessage = storeMessage.get(receiver);
									String newMessage = " " + player.getColor() + sender + "§7: " + content;
									String addMessage = storedMessage + " // " + newMessage;
									storeMessage.put(receiver, addMessage);
									updateAwayMessages(receiver, addMessage);
									player.sendMessage("§c Sorry, but there are no moderators online...");
									player.sendMessage("§7 Your message will be stored and delivered soon!");
									return true;
								}
							player.sendMessage("§9 sent to " + modCount + " mods" + player.getColor() + "§9:§c " + content);
							log.info("[MODMSG]" + sender + " // " + content);
							// Each name came from the current online list, so it is looked up and
							// sent the message directly.
							for(int i = 0; i < modCount; i++){
								String receiver = allModz[i];
								log.info(allModz[i]);
								Player deliverTo = etc.getServer().getPlayer(receiver);
								deliverTo.sendMessage(player.getColor() + " " + sender + "§9 to mods:§c " + content);
							}
						return true;
					}
				
				// Only admins and mods may read it. The layout matches /playback, skipping the
				// leading piece.
				if(message[0].equalsIgnoreCase("/review")){
					if(isMod){
					if(storeMessage.get("mods") == null){
					player.sendMessage("§9 [§7msgMe§9] no messages received under mod absence.");
					return true;
				}
				String messages = storeMessage.get("mods");
				String [] messagesSplit = messages.split("//");
				int messagesLength = messagesSplit.length;	
				if(messagesLength == 0){
					player.sendMessage("§9 [§7msgMe§9] no messages received under mod absence.");
				}
				player.sendMessage("§9 [§7msgMe§9] the following were sent while the mods were away:");
				for(int i = 1; i < messagesLength; i++){
					player.sendMessage("§9 [§7" + i + "§9] " + messagesSplit[i]);
				}
				player.sendMessage("§9 [§7msgMe§9] type§7 /clearreview §9to clear them.");
				return true;
			} else {
				player.sendMessage("§9 [§7msgMe§9] you do not have access to this command.");
				return true;
			}
				}
				
				// Only admins may clear it. For anyone else the command falls through and the
				// method returns false.
				if(message[0].equalsIgnoreCase("/clearreview") && player.isAdmin()){
						storeMessage.put("mods", null);
						saveAwayMessages("mods");
						player.sendMessage("§9 [§7msgMe§9] mod message review cleared.");
						return true;
					}
					
			// Replies to whoever last messaged this player. If they are offline, deliverTo is null
			// and sendIt stores the message for them.
			if(message[0].equalsIgnoreCase("/r"))
					{
					String r = replyTable.get(sender);
					if(r == null)
					{
					player.sendMessage("§9 No known last communication.");
					return true;
					}
					Player deliverTo = etc.getServer().getPlayer(r);
					String receiver = deliverTo == null ? r : deliverTo.getName();
					// Both directions are recorded again, so a later /p continues with the same
					// person.
					replyTable.put(receiver, sender);
					msgXfer.put(sender, receiver);
					for(int i = 1; i < messageLength; i++){
						content = content.concat(message[i] + " ");	
					}
				sendIt(player, deliverTo, sender, receiver, content);
				return true;
			}
				  
			// Continues with the last person this player messaged, passing the stored name through
			// unchanged.
			if(message[0].equalsIgnoreCase("/p"))
			{
				String r = msgXfer.get(sender);
    				if(r == null)
				   {
					player.sendMessage("§9 No known last communication.");
					return true;
				   }
					Player deliverTo = etc.getServer().getPlayer(r);
					for(int i = 1; i < messageLength; i++){
					content = content.concat(message[i] + " ");	
					}
				sendIt(player, deliverTo, sender, r, content);
				return true;
			  }
			} catch (Exception ex) {
			log.log(Level.SEVERE, "Exception in command handler.", ex);
			}
			// Reached for unhandled commands and after a caught exception.
			return false;
			}
		    }
		}
