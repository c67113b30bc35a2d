// Stand-in for the script that the portal serves to the geolocation portlet (location SERVER): it adds nothing.
