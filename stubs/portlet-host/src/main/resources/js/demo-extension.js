// Stand-in for the script that the portal serves to the demo portlets (location SERVER): it adds nothing.
