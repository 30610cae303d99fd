/*
 * Runs a background loop that takes commands off MyAV.commandQueue every 50 ms until
 * AppState.stopFlag becomes 1. Each entry is split on "======". Any further copies of it still in
 * the queue are discarded. The entry then starts either a MacLookupTask or a DeviceDiscoveryTask,
 * depending on how many fields it has. MyAV.workerRunning is true while the loop is alive.
 */
package com.ixveren.myav;

class CommandQueueWorker implements Runnable {
    final MyAV myAV;

    CommandQueueWorker(MyAV myAV) {
        this.myAV = myAV;
    }

    public void run() {
        String commandString;
        String[] paramBlock;
        String[] deparsed;
        int fndcommand = -2;
        // A call made while workerRunning is already true returns at once and starts no second
        // loop.
        if (!MyAV.workerRunning) {
            MyAV.workerRunning = true;
            while (AppState.stopFlag != 1) {
                if (MyAV.commandQueue != null) {
                    if (MyAV.commandQueue.size() > 0) {
                        commandString = MyAV.commandQueue.get(0);
                        if (commandString != null) {
                            // "a======b======c" gives three fields and runs MacLookupTask with
                            // {"0","c","b",null}; "a======b" gives two and runs
                            // DeviceDiscoveryTask with {"1800","b","a",null}.
                            deparsed = commandString.split("======");
                            if (MyAV.commandQueue.size() > 0) {
                                MyAV.commandQueue.remove(0);
                            }
                            // drop further queued copies of the same command
                            for (int c = 0; c < 50; c++) {
                                // indexOf matches by equals, so this removes up to 50 more
                                // identical strings, and a command queued many times runs once.
                                fndcommand = MyAV.commandQueue.indexOf(commandString);
                                if (fndcommand >= 0) {
                                    MyAV.commandQueue.remove(fndcommand);
                                } else {
                                    break;
                                }
                            }
                            if (deparsed.length == 3) {
                                MacLookupTask macLookup = new MacLookupTask(myAV);
                                paramBlock = new String[]{"0", deparsed[2], deparsed[1], null};
                                macLookup.execute(paramBlock);
                            } else {
                                DeviceDiscoveryTask discovery = new DeviceDiscoveryTask(myAV);
                                paramBlock = new String[]{"1800", deparsed[1], deparsed[0], null};
                                discovery.execute(paramBlock);
                            }
                        }
                        // If more than 100 entries are still waiting after one is handled, the
                        // whole backlog is dropped.
                        if (MyAV.commandQueue.size() > 100) {
                            MyAV.commandQueue.clear();
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared so that a later run can start the loop again.
            MyAV.workerRunning = false;
        }
    }
}
